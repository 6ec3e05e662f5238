/*
 * Connects the plugin ad interface to IronSource. configDeveloperInfo starts the SDK with the app
 * key from "AdsID", and once initialization completes it preloads one rewarded video and one
 * interstitial. showAds reads "AdsType" and sends type 2 to the interstitial path and type 3 to
 * the rewarded-video path. Each path registers this instance with AdsWrapper, and when nothing is
 * loaded it reports not-ready and starts a new load. The rewarded-video listener reports results
 * through the static mAdapter and reloads after each video, so whichever instance was constructed
 * last is the one AdsWrapper hears from.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Hashtable;

/**
 * Rewarded-video and interstitial adapter over IronSource. Results go to AdsWrapper with the
 * VIDEO_REWARD_* codes.
 */
public class AdsIronSrc implements InterfaceAds {
    /**
     * Static and shared by all instances; each constructor overwrites it with its Activity, which
     * IronSource calls use as their context.
     */
    private static Activity mContext = null;
    private static final String LOG_TAG = "CocosAdsIronSrc";
    private static boolean bDebug = true;

    /**
     * Writes the message and stack trace to logcat and also prints the trace to standard error; e
     * must not be null.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Compared against the parsed "AdsType" value in showAds; type 1 is accepted but shows
     * nothing.
     */
    private static final int IRON_TYPE_BANNER = 1;
    private static final int IRON_TYPE_FULLSCREEN = 2;
    private static final int IRON_TYPE_VIDEO = 3;

    /**
     * Result codes passed to AdsWrapper.onAdsResult; only SUCCESS, FAILED, NOT_READY and
     * USER_CLICK are sent here.
     */
    private static final int VIDEO_REWARD_SUCCESS = 0;
    private static final int VIDEO_REWARD_FAILED = 1;
    private static final int VIDEO_REWARD_NOT_READY = 2;
    private static final int VIDEO_REWARD_LOADED = 3;
    private static final int VIDEO_REWARD_USER_CLICK = 4;
    private static final int VIDEO_REWARD_WILL_SHOW = 5;
    private static final int ITER_REWARD_FAILED = 2;
    /**
     * The not-ready reports and the video listener pass this static reference rather than this.
     */
    private static AdsIronSrc mAdapter = null;

    AdsAdmob.AdsStartDelegate delegate = null;
    /**
     * The context must be an Activity whose Application implements AdsAdmob.AdsStartDelegate, or
     * the casts throw ClassCastException.
     */
    public AdsIronSrc(Context context) {
        mContext = (Activity) context;
        mAdapter = this;
        setADSDelegate((AdsAdmob.AdsStartDelegate) mContext.getApplication());
    }

    public void setDebugMode(boolean debug) {
    }

    public void setADSDelegate(AdsAdmob.AdsStartDelegate delegate) {
        this.delegate = delegate;
    }

    public String getSDKVersion() {
        return null;
    }

    public String getPluginVersion() {
        return null;
    }






    /**
     * A null devInfo or a failure inside init is caught and logged, not rethrown. Loading waits
     * for the init callback, so a show before then reports not-ready.
     */
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        try {
            String appKey = devInfo.get("AdsID");
            IronSource.shouldTrackNetworkState(mContext, true);
            IronSource.init(mContext, appKey,
                            new InitializationListener() {
                                @Override
                                public void onInitializationComplete() {
                                    LogD("IronSource init successful!");
                                    IronSource.loadRewardedVideo();
                                    IronSource.loadInterstitial();
                                }
                            });

        } catch (Exception e) {
            LogE("initAppInfo, The format of appInfo is wrong", e);
        }
    }

    /**
     * pos is ignored. The adapter is registered before parsing, so a missing or non-numeric
     * "AdsType" still leaves it set; the resulting exception is logged. For example, "3" leads to
     * showAdsVideo.
     */
    public void showAds(final Hashtable<String, String> info, final int pos) {
        AdsWrapper.setAdapter(this);
        try {
            int adsType = Integer.parseInt(info.get("AdsType"));
            switch (adsType) {
                case IRON_TYPE_BANNER:
                    break;
                case IRON_TYPE_FULLSCREEN:
                    showAdsPage();
                    break;
                case IRON_TYPE_VIDEO:
                    showAdsVideo();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogE("Error when show Ads ( " + info.toString() + " )", e);
        }
    }

    public void hideAds(Hashtable<String, String> info) {
    }

    public void queryPoints() {
    }

    public void spendPoints(int points) {
    }

    private void showAdsPage() {
        AdsWrapper.setAdapter(this);
        IronSource.shouldTrackNetworkState(mContext, true);
        // When not ready, a load is started and VIDEO_REWARD_NOT_READY is reported, so the caller
        // can retry later.
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            IronSource.loadInterstitial();
            AdsWrapper.onAdsResult(mAdapter, VIDEO_REWARD_NOT_READY, "Ads iter not ready!");
        }

    }

    public void loadAppOpen () {

    }

    public void showAppOpen () {

    }

    /**
     * The listener is attached just before showing, so the callbacks below only fire for videos
     * shown from here. In the not-ready branch, the result is reported before the reload starts.
     */
    private void showAdsVideo(){
        AdsWrapper.setAdapter(this);
        if(IronSource.isRewardedVideoAvailable()) {
            IronSource.setRewardedVideoListener(videoListener);
            IronSource.showRewardedVideo();
        }else{
            AdsWrapper.onAdsResult(mAdapter, VIDEO_REWARD_NOT_READY, "Ads video not ready!");
            IronSource.loadRewardedVideo();
        }

    }

    /**
     * Reward, show failure and close each start a reload, so the next showAdsVideo call is likely
     * to find a video available.
     */
    private RewardedVideoListener videoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean b) {

        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            // VIDEO_REWARD_SUCCESS is reported before the points, then the next video is preloaded.
            AdsWrapper.onAdsResult(mAdapter, VIDEO_REWARD_SUCCESS, "Ads request received success!");
            AdsWrapper.onPlayerGetPoints(mAdapter, placement.getRewardAmount());
            IronSource.loadRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            AdsWrapper.onAdsResult(mAdapter, VIDEO_REWARD_FAILED, "Ads video show failed!");
            IronSource.loadRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Also covers a video closed without a reward, which would otherwise leave nothing
            // loaded.
            IronSource.loadRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // A missing delegate is skipped, so opening still works without one.
            if (delegate != null) {
                delegate.startShowADS();
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            AdsWrapper.onAdsResult(mAdapter, VIDEO_REWARD_USER_CLICK, "Ads clicked!");
        }
    };
}
