/*
 * Checks FirebaseAnalytic under Robolectric: logEvent through FirebaseAnalytics log lines, dynamic
 * link shortening through its result JSON and the script callback logged under
 * Cocos2dxJavascriptJavaBridge, and the link the game was opened with through the static field.
 * Shortening finishes on another thread, so those tests wait for the callback's log line.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.TestHelper.logged;
import static org.cocos2dx.plugin.TestHelper.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticTest {
    private FirebaseAnalytic firebase;

    @Before
    public void setUp() {
        firebase = new FirebaseAnalytic(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void logEventSendsTypedParams() {
        // Each kind is kept with its value: 3, 5000000000 beyond int range, a boolean, 2.5, a
        // string, and the nested object as its JSON text; the array is left out.
        firebase.logEvent("{\"name\":\"lvl\",\"params\":{\"n\":3,\"big\":5000000000,\"ok\":true,\"score\":2.5,\"s\":\"x\",\"o\":{\"a\":1},\"arr\":[1]}}");

        String line = logged("FirebaseAnalytics", "logEvent lvl");
        assertNotNull(line);
        for (String entry : new String[] {"n=3", "big=5000000000", "ok=true", "score=2.5", "s=x", "o={\"a\":1}"}) {
            assertTrue(line, line.contains(" " + entry));
        }
        assertFalse(line, line.contains("arr="));
    }

    @Test
    public void malformedEventOrNoNameOrNoParamsIsDropped() {
        firebase.logEvent("{\"name\":");
        firebase.logEvent("{\"params\":{\"n\":3}}");
        // An event with a name but no params is dropped like the malformed ones.
        firebase.logEvent("{\"name\":\"lvl\"}");

        assertNull(logged("FirebaseAnalytics", "logEvent"));
    }

    @Test
    public void createDynamicLinkShortensOneAtATime() throws Exception {
        // The first request starts; a second one while it runs returns false, and the result says
        // isCreating.
        assertTrue(firebase.createDynamicLink("{\"link\":\"https://game.example/invite?from=player1\"}"));
        assertFalse(firebase.createDynamicLink("{\"link\":\"https://game.example/invite?from=player2\"}"));
        assertTrue(new JSONObject(firebase.resultCreateDynamicLink()).getBoolean("isCreating"));

        // waitForLog idles the main looper, which lets the result posted from the shortening
        // thread arrive.
        waitForLog("Cocos2dxJavascriptJavaBridge", "onCreateDynamicLinkResult(");

        JSONObject result = new JSONObject(firebase.resultCreateDynamicLink());
        assertFalse(result.getBoolean("isCreating"));
        assertTrue(result.getBoolean("isSuccess"));
        String shortLink = result.getString("shortLink");
        assertTrue(shortLink, shortLink.startsWith("https://game.example/"));
        // The preview link is the short link with "?d=1" appended, and the callback gets both.
        assertEquals(shortLink + "?d=1", result.getString("previewLink"));
        assertNotNull(logged("Cocos2dxJavascriptJavaBridge",
                "onCreateDynamicLinkResult(true, '" + shortLink + "', '" + shortLink + "?d=1');"));
    }

    @Test
    public void linkThatCannotBeShortenedFails() throws Exception {
        // JSON without "link" is refused at once, while "not a link" starts and then fails with
        // empty links.
        assertFalse(firebase.createDynamicLink("{\"url\":\"https://game.example/\"}"));
        assertTrue(firebase.createDynamicLink("{\"link\":\"not a link\"}"));

        waitForLog("Cocos2dxJavascriptJavaBridge", "onCreateDynamicLinkResult(");

        assertNotNull(logged("Cocos2dxJavascriptJavaBridge", "onCreateDynamicLinkResult(false, '', '');"));
        JSONObject result = new JSONObject(firebase.resultCreateDynamicLink());
        assertFalse(result.getBoolean("isCreating"));
        assertFalse(result.getBoolean("isSuccess"));
    }

    @Test
    public void dynamicLinkTheGameOpenedWithIsGivenUntilReset() {
        // Set directly, as if the game had been opened through this link.
        FirebaseAnalytic.dynamicLink = "https://game.example/invite?from=player1";
        assertEquals("https://game.example/invite?from=player1", firebase.getDynamicLink());

        firebase.resetDynamicLink();
        assertEquals("", firebase.getDynamicLink());
    }
}
