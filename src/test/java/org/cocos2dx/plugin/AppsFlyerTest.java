/*
 * Checks AppsFlyer under Robolectric through log lines: the static onCreate starts the library
 * with the dev key from resources, and logEvent turns a JSON event into a named event with string,
 * double and integer params.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.TestHelper.logged;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static onCreate runs before each test so the library is started before any instance
        // logs an event.
        AppsFlyer.onCreate(activity);
    }

    @Test
    public void startsWithDevKeyResourceAndLogsEventWithItsParams() {
        assertNotNull(logged("AppsFlyerLib", "start with dev key YOUR_APPSFLYER_DEV_KEY"));

        // "key" becomes the event name, and the three param maps are merged into one set of
        // values.
        new AppsFlyer(activity).logEvent("{\"key\":\"buy\",\"sParams\":{\"sku\":\"a\"},\"dParams\":{\"price\":1.5},\"iParams\":{\"qty\":2}}");

        String line = logged("AppsFlyerLib", "logEvent buy");
        assertNotNull(line);
        assertTrue(line, line.contains("sku=a") && line.contains("price=1.5") && line.contains("qty=2"));
        assertNotNull(logged("CocosAppsFlyer", "logEvent success"));
    }

    @Test
    public void malformedEventOrNoNameOrBadNumberIsDropped() {
        AppsFlyer appsFlyer = new AppsFlyer(activity);
        // Truncated JSON, a missing key and a non-integer qty must each be dropped before anything
        // reaches the library.
        appsFlyer.logEvent("{\"key\":");
        appsFlyer.logEvent("{\"sParams\":{\"sku\":\"a\"}}");
        appsFlyer.logEvent("{\"key\":\"buy\",\"iParams\":{\"qty\":\"two\"}}");

        assertNull(logged("AppsFlyerLib", "logEvent"));
    }
}
