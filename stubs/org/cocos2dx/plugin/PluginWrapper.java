// Stand-in for the cocos2d-x plugin-x PluginWrapper: keeps the plug-ins' listeners, hands them the
// Activity's results and runs work on the main thread or on the engine's GL thread, where the
// game's script runs.
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginWrapper {
    private static final List<PluginListener> listeners = new ArrayList<PluginListener>();
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnGLThread(Runnable r) {
        glThread.execute(r);
    }

    /** The game's Activity forwards its onActivityResult here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : new ArrayList<PluginListener>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
