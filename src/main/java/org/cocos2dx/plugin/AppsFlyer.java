/*
 * Sends analytics events to AppsFlyer. The static onCreate must run first with an Activity: it
 * looks up the dev key string resource by name, then initializes and starts the SDK. logEvent
 * takes a JSON string holding an event name under "key" and optional "sParams", "dParams" and
 * "iParams" objects. It merges their entries as strings, doubles and ints into one map and logs
 * the event under that name. Any parse error prints the trace and drops the event.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer {
    public Context mContext = null;
    public final int PluginType = 5;

    private static final String LOG_TAG = "CocosAppsFlyer";
    private static boolean bDebug = true;
    /**
     * Gates LogI only. It is static, so disableILog turns info logging off for every instance.
     */
    private static boolean iDebug = true;

    public static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void LogI(String msg) {
        if (iDebug) {
            Log.i(LOG_TAG, msg);
        }
    }

    public static void onCreate (Activity act) {
        // getIdentifier returns 0 when no resource of that name exists, and getString(0) then
        // throws Resources.NotFoundException.
        String appsflyer_dev_key = act.getResources().getString(act.getResources().getIdentifier("appsflyer_dev_key","string", act.getPackageName()));
        AppsFlyerLib.getInstance().init(appsflyer_dev_key, null, act);

        AppsFlyerLib.getInstance().start(act);
        LogD("AppsFlyer init");
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    public Context getContext() {
        return mContext;
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    public AppsFlyer(Context context) {
        mContext =  context;
    }

    /**
     * Groups are read in the order s, d, i into one map, so a key repeated across groups keeps the
     * last type. Example: {"key":"level_up","iParams":{"level":3}} logs "level_up" with {level=3}.
     */
    public void logEvent(String event){
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            JSONObject json = new JSONObject(event);

            if(json.has("sParams")){
                JSONObject obj = json.getJSONObject("sParams");
                Iterator<String> iter = obj.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    eventValue.put(key, obj.getString(key));
                    LogI("SKey: "+ key + "->" + obj.getString(key));
                }

            }

            if(json.has("dParams")){
                JSONObject obj = json.getJSONObject("dParams");
                Iterator<String> iter = obj.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    eventValue.put(key, obj.getDouble(key));
                    LogI("DKey: "+ key + "->" + obj.getDouble(key));
                }

            }

            if(json.has("iParams")){
                JSONObject obj = json.getJSONObject("iParams");
                Iterator<String> iter = obj.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    eventValue.put(key, obj.getInt(key));
                    LogI("IKey: "+ key + "->" + obj.getInt(key));
                }

            }

            // The name is read only after the parameters, so a missing "key" throws here, and the
            // event is not sent.
            String eventName = json.getString("key");
            LogI("logEvent " + eventName + " -> " + eventValue.toString());
            // Both outcomes are only logged, so callers get no success or failure signal.
            AppsFlyerLib.getInstance().logEvent(getContext(), eventName, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LogI("logEvent success");
                }

                @Override
                public void onError(int i, String s) {
                    LogI("logEvent failed " + i + " -> " + s);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void disableILog(){
        iDebug = false;
    }
}
