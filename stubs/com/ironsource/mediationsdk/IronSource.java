// Stand-in for the IronSource ads SDK: an ad network without the network. init starts a new SDK
// session, a load makes one ad of that kind ready, and a show plays it through the listener.
// What it shows is written to the log under the tag "IronSource".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final int REWARD_AMOUNT = 10;

    private static boolean initialized = false;
    private static boolean trackNetworkState = false;
    private static boolean rewardedVideoReady = false;
    private static boolean interstitialReady = false;
    private static RewardedVideoListener rewardedVideoListener = null;

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void init(Activity activity, String appKey, InitializationListener listener) {
        initialized = appKey != null && !appKey.isEmpty();
        rewardedVideoReady = false;
        interstitialReady = false;
        if (initialized) {
            listener.onInitializationComplete();
        }
    }

    /**
     * The ad is ready at once here; IronSource loads over the network and reports through
     * listeners.
     */
    public static void loadRewardedVideo() {
        rewardedVideoReady = initialized;
    }

    public static void loadInterstitial() {
        interstitialReady = initialized;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoReady;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Here every callback runs at once on the caller's thread; IronSource calls them as playback
     * goes.
     */
    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (!rewardedVideoReady) {
            Log.i(TAG, "showRewardedVideo failed: no video ready");
            listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
            return;
        }
        rewardedVideoReady = false;
        Log.i(TAG, "showRewardedVideo");
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(new Placement(REWARD_AMOUNT));
        listener.onRewardedVideoAdClosed();
    }

    /**
     * No failure is reported here when no ad is ready, unlike IronSource.
     */
    public static void showInterstitial() {
        if (interstitialReady) {
            interstitialReady = false;
            Log.i(TAG, "showInterstitial");
        }
    }
}
