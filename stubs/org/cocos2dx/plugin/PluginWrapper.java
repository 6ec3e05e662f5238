// Stand-in for the cocos2d-x plugin-x PluginWrapper: keeps the plug-ins' listeners, hands them the
// Activity's results and runs work on the main thread.
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final List<PluginListener> listeners = new ArrayList<PluginListener>();

    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The game's Activity forwards its onActivityResult here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : new ArrayList<PluginListener>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
