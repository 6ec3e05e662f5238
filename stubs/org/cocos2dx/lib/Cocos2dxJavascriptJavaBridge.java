// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge. The engine runs the script in
// the game; here it is written to the log under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
