// Stand-in for the cocos2d-x plugin-x UserWrapper. The engine passes these results on to the game's
// script; here they are written to the log under the tag "UserWrapper".
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    private static final String TAG = "UserWrapper";

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        Log.i(TAG, "onActionResult " + code + " " + msg);
    }
}
