package org.cocos2dx.plugin;

/**
 * Only the delegate of the Admob ads plug-in is here: the game's Application implements it to
 * learn when an ad starts showing.
 */
public class AdsAdmob {
    public interface AdsStartDelegate {
        void startShowADS();
    }
}
