// Stand-in for the cocos2d-x plugin-x AdsWrapper. The engine passes these results on to the game's
// script; here they are written to the log under the tag "AdsWrapper".
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
    private static final String TAG = "AdsWrapper";

    public static void setAdapter(InterfaceAds adapter) {
    }

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i(TAG, "onAdsResult " + code + " " + msg);
    }

    public static void onPlayerGetPoints(InterfaceAds adapter, int points) {
        Log.i(TAG, "onPlayerGetPoints " + points);
    }
}
