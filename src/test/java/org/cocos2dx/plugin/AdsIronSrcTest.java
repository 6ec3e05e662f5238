/*
 * Checks AdsIronSrc under Robolectric by reading log lines tagged AdsWrapper and IronSource, with
 * the example GameApplication as the application so that ad starts can be counted. AdsType "3"
 * asks for rewarded video and "2" for an interstitial, and an empty AdsID makes the video not
 * ready.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.TestHelper.info;
import static org.cocos2dx.plugin.TestHelper.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

import java.util.Hashtable;

import org.cocos2dx.plugin.example.GameExample;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = GameExample.GameApplication.class)
public class AdsIronSrcTest {
    private AdsIronSrc ads;

    @Before
    public void setUp() {
        // Each test builds a fresh activity and plug-in, so no show state carries over between
        // tests.
        ads = new AdsIronSrc(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void rewardedVideoReportsRewardAndStartsShowing() {
        ads.configDeveloperInfo(info("AdsID", "app-key"));
        // One show must report result 0, 10 points, and exactly one start on the application's
        // delegate.
        ads.showAds(info("AdsType", "3"), 0);

        assertNotNull(logged("AdsWrapper", "onAdsResult 0 "));
        assertNotNull(logged("AdsWrapper", "onPlayerGetPoints 10"));
        assertEquals(1, ((GameExample.GameApplication) RuntimeEnvironment.getApplication()).adsStarted);
    }

    @Test
    public void interstitialIsUsedUpThenReportsNotReadyAndLoads() {
        ads.configDeveloperInfo(info("AdsID", "app-key"));
        // The first interstitial is shown with no result; the second reports code 2 and shows
        // nothing; the third shows again, so the not-ready report leads to a new load.
        ads.showAds(info("AdsType", "2"), 0);
        assertNotNull(logged("IronSource", "showInterstitial"));
        assertNull(logged("AdsWrapper", "onAdsResult"));

        // Cleared so the checks below see only the second show.
        ShadowLog.clear();
        ads.showAds(info("AdsType", "2"), 0);
        assertNotNull(logged("AdsWrapper", "onAdsResult 2 Ads iter not ready!"));
        assertNull(logged("IronSource", "showInterstitial"));

        ads.showAds(info("AdsType", "2"), 0);
        assertNotNull(logged("IronSource", "showInterstitial"));
    }

    @Test
    public void videoNotReadyReportsTwoAndFailedShowReportsOne() {
        ads.configDeveloperInfo(info("AdsID", ""));
        ads.showAds(info("AdsType", "3"), 0);
        assertNotNull(logged("AdsWrapper", "onAdsResult 2 Ads video not ready!"));
        assertNull(logged("IronSource", "showRewardedVideo"));

        ads.configDeveloperInfo(info("AdsID", "app-key"));
        ads.showAds(info("AdsType", "3"), 0);
        // The key is cleared after a successful start, so the direct showRewardedVideo below fails
        // with code 1.
        ads.configDeveloperInfo(info("AdsID", ""));
        IronSource.showRewardedVideo();
        assertNotNull(logged("AdsWrapper", "onAdsResult 1 Ads video show failed!"));
    }

    @Test
    public void badAdsTypeShowsNothing() {
        ads.configDeveloperInfo(info("AdsID", "app-key"));
        // A non-number, a missing key and an unknown number must all show nothing and report
        // nothing.
        ads.showAds(info("AdsType", "video"), 0);
        ads.showAds(new Hashtable<String, String>(), 0);
        ads.showAds(info("AdsType", "9"), 0);

        assertNull(logged("AdsWrapper", "onAdsResult"));
        assertNull(logged("IronSource", "show"));
    }
}
