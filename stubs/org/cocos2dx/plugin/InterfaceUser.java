// Stand-in for the cocos2d-x plugin-x InterfaceUser: what a sign-in plug-in offers the game.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> devInfo);
    void login();
    void logout();
    boolean isLogined();
    String getSessionID();
    void setDebugMode(boolean debug);
    String getSDKVersion();
    String getPluginVersion();
}
