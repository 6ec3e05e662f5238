// Stand-in for the AppsFlyer attribution SDK, without its server: it keeps the dev key, and an
// event logged once started is written to the log under the tag "AppsFlyerLib".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey = null;
    private boolean started = false;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
        Log.i(TAG, "start with dev key " + devKey);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        if (!started || devKey == null || devKey.isEmpty()) {
            listener.onError(41, "No dev key");
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        listener.onSuccess();
    }
}
