/*
 * Sends analytics events to Firebase Analytics and shortens long links with Firebase Dynamic
 * Links. logEvent turns a JSON "params" object into a Bundle, choosing the setter by value type.
 * Shortening is asynchronous. createDynamicLink starts a request and returns at once. The
 * completion handler stores the result in instance fields and calls the script function
 * onCreateDynamicLinkResult, and resultCreateDynamicLink reports those fields as JSON for polling.
 * Only one request may be in flight until it finishes or resetCreateDynamicLink clears the state.
 * The static dynamicLink is only read and cleared here.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FirebaseAnalytic {
    public Context mContext = null;
    public final int PluginType = 5;
    /**
     * Obtained once in the constructor and reused for every logEvent call.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String LOG_TAG = "FirebaseAnalytic";
    private static boolean bDebug = true;

    public static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public FirebaseAnalytic(Context context) {
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * True from the start of a request until its completion handler runs; _createDynamicLink
     * refuses new requests while it is set.
     */
    private boolean isCreatingDynamicLink = false;
    private boolean isCreateSuccess = false;
    private String shortLink = "";
    private String previewLink = "";

    /**
     * Static, so every instance reads and clears the same value.
     */
    public static String dynamicLink = "";

    public String getPluginVersion() {
        return "1.0.0";
    }

    public Context getContext() {
        return mContext;
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * Needs both "name" and "params"; if either is missing, the event is dropped. Example:
     * {"name":"score","params":{"value":5,"mode":"hard"}} stores value via putLong and mode via
     * putString. Nested objects are stored as JSON text, and arrays, nulls and other types are
     * skipped.
     */
    public void logEvent(String event) {
        try {
            Bundle params = new Bundle();

            JSONObject json = new JSONObject(event);

            String key = json.getString("name");

            JSONObject sParams = json.getJSONObject("params");
            Iterator<String> iter = sParams.keys();
            while (iter.hasNext()) {
                String k = iter.next();

                Object o = sParams.get(k);
                if (o instanceof String){
                    params.putString(k, sParams.getString(k));
                } else if(o instanceof Boolean){
                    params.putBoolean(k, sParams.getBoolean(k));
                } else if(o instanceof Double){
                    params.putDouble(k, sParams.getDouble(k));
                } else if(o instanceof Long){
                    params.putLong(k, sParams.getLong(k));
                } else if(o instanceof Integer){
                    // Integers are stored as long, so they arrive in the same form as Long values.
                    params.putLong(k, sParams.getInt(k));
                } else if(o instanceof JSONObject){
                    params.putString(k, sParams.getJSONObject(k).toString());
                }

            }
            mFirebaseAnalytics.logEvent(key, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false on bad JSON, a missing "link" or a request already in flight. True only means
     * a request was started.
     */
    public boolean createDynamicLink(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String longLink = json.getString("link");
            return _createDynamicLink(longLink);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public void resetDynamicLink() {
        dynamicLink = "";
    }

    /**
     * Clearing the flag while a request is pending lets a new one start, and the earlier
     * completion still writes its result into these fields.
     */
    public void resetCreateDynamicLink() {
        isCreatingDynamicLink = false;
        isCreateSuccess = false;
        shortLink = "";
        previewLink = "";
    }

    /**
     * Example after success:
     * {"isCreating":false,"isSuccess":true,"shortLink":"<short>","previewLink":"<preview>"}. The
     * link values are inserted as they are.
     */
    public String resultCreateDynamicLink() {
        return "{\"isCreating\":" + isCreatingDynamicLink + ",\"isSuccess\":" + isCreateSuccess + ",\"shortLink\":\"" + shortLink + "\",\"previewLink\":\"" + previewLink + "\"}";
    }

    /**
     * Fields are cleared before the request, so a poll during it shows isCreating true, isSuccess
     * false and empty links.
     */
    private boolean _createDynamicLink(String longLink) {
        if (isCreatingDynamicLink)
            return false;
        isCreatingDynamicLink = true;
        isCreateSuccess = false;
        shortLink = "";
        previewLink = "";

        Log.w(" FirebaseDynamic", "createDynamicLink: " + longLink);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(longLink))
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(final Task<ShortDynamicLink> task) {
                        // The script and its polls run on the GL thread, so the result is taken there.
                        PluginWrapper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String resultShortLink = "";
                                String resultPreviewLink = "";
                                boolean isSuccess = false;
                                if (task.isSuccessful()) {
                                    resultShortLink = task.getResult().getShortLink().toString();
                                    resultPreviewLink = task.getResult().getPreviewLink().toString();
                                    isSuccess = true;
                                } else {
                                    // Error
                                    Log.w(" FirebaseDynamic", "createDynamicLink:onFailure");
                                }
                                // All four fields are set before the script call, so a script that
                                // polls resultCreateDynamicLink from inside the callback sees the
                                // final state.
                                isCreatingDynamicLink = false;
                                isCreateSuccess = isSuccess;
                                shortLink = resultShortLink;
                                previewLink = resultPreviewLink;
                                // The links are placed inside single-quoted script string
                                // literals; on failure both are empty strings.
                                Cocos2dxJavascriptJavaBridge.evalString("onCreateDynamicLinkResult(" + isSuccess + ", '" + shortLink + "', '" + previewLink + "');");
                            }
                        });
                    }
                });

        return true;
    }


}
