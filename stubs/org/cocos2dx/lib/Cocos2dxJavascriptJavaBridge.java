// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge. The engine runs the script in
// the game, on its GL thread only (PluginWrapper.runOnGLThread); here it is written to the log
// under the tag "Cocos2dxJavascriptJavaBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        if (!Thread.currentThread().getName().equals("GLThread")) {
            throw new IllegalStateException("evalString off the GL thread: " + value);
        }
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
