// Stand-in for the cocos2d-x plugin-x InterfaceAds: what an ads plug-in offers the game.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);
    void showAds(Hashtable<String, String> info, int pos);
    void hideAds(Hashtable<String, String> info);
    void queryPoints();
    void spendPoints(int points);
    void setDebugMode(boolean debug);
    String getSDKVersion();
    String getPluginVersion();
}
