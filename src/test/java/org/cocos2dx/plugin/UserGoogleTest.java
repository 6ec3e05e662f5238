/*
 * Tests UserGoogle's Google sign-in flow on Robolectric against the Play services stubs: the
 * account chooser's result, the consent screen for the token, and the results UserGoogle logs
 * under the tag UserWrapper as "onActionResult <code> <payload>". Code 0 carries the token, 2
 * follows logout and 1 carries a JSON error. Before each test a fresh Activity is built, and its
 * ShadowActivity records the screens UserGoogle starts for result.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.TestHelper.logged;
import static org.cocos2dx.plugin.TestHelper.waitForLog;
import static org.cocos2dx.plugin.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserGoogleTest {
    /**
     * This plain Activity does not pass results on to plug-ins, so the tests take each recorded
     * screen in order and answer it by calling user.onActivityResult themselves.
     */
    private ShadowActivity screen;
    private UserGoogle user;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = shadowOf(activity);
        user = new UserGoogle(activity);
    }

    /** The user picks the account in the chooser, then consents; returns the token reported. */
    private String signIn(String email) throws Exception {
        user.login();
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(UserGoogle.RC_SIGN_IN, chooser.requestCode);
        // The email goes where the chooser reports the picked account, and the GoogleSignIn stub
        // signs that account in from it.
        user.onActivityResult(UserGoogle.RC_SIGN_IN, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));

        // The consent screen does not start within the call above, so the test polls until it has
        // started.
        waitUntil(() -> screen.peekNextStartedActivityForResult() != null);
        assertEquals(UserGoogle.RC_REAUTHORIZE, screen.getNextStartedActivityForResult().requestCode);
        user.onActivityResult(UserGoogle.RC_REAUTHORIZE, Activity.RESULT_OK, null);

        // Code 0 is followed by one space and the token, so cutting that prefix leaves only the
        // token.
        return waitForLog("UserWrapper", "onActionResult 0 ").substring("onActionResult 0 ".length());
    }

    @Test
    public void loginGetsTokenAfterConsent() throws Exception {
        String token = signIn("player1@gmail.com");

        // GoogleAuthUtil's stub makes each token "ya29." followed by a UUID computed from the
        // account and scope.
        assertTrue(token, token.startsWith("ya29."));
        assertEquals(token, user.getAccessToken());
        assertTrue(user.isLogined());
        assertFalse(user.getUserID().isEmpty());
    }

    @Test
    public void logoutThenTokenCannotBeHad() throws Exception {
        // GoogleAuthUtil's stub asks for consent only the first time it sees an account and scope
        // pair, in a static set, and signIn waits for that consent screen; a different email keeps
        // the pair new.
        signIn("player2@gmail.com");

        user.logout();
        waitForLog("UserWrapper", "onActionResult 2");
        assertFalse(user.isLogined());

        // Clearing drops the earlier lines, so the next wait can only match a line logged after
        // this point.
        ShadowLog.clear();
        // After sign-out GoogleAuthUtil's stub finds no signed-in account and throws
        // GoogleAuthException, which is reported as code 1.
        user.onActivityResult(UserGoogle.RC_REAUTHORIZE, Activity.RESULT_OK, null);
        waitForLog("UserWrapper", "onActionResult 1 {\"error\":\"Get token error!\"}");
        assertNull(user.getAccessToken());
    }

    @Test
    public void cancelledSignInReportsError() {
        user.login();
        // Without data there is no account name, so the GoogleSignIn stub fails the task with
        // ApiException 12501, the number in the expected message.
        user.onActivityResult(UserGoogle.RC_SIGN_IN, Activity.RESULT_CANCELED, null);

        assertNotNull(logged("UserWrapper", "onActionResult 1 {\"error\":\"Login failed: 12501\"}"));
    }
}
