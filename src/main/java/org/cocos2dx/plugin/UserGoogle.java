/*
 * Adapts Google Sign-In to the InterfaceUser plugin contract. login launches the sign-in intent
 * under RC_SIGN_IN, and the result returns through onActivityResult because the constructor
 * registers with PluginWrapper. handleSignInResult stores the account id and starts a GetTokenTask
 * for the account's email with a profile scope, and onGetToken reports the outcome to UserWrapper.
 * Results are reported with code 0 and the token on success, 1 and a JSON error on failure, and 2
 * after logout. Activity, adapter and user fields are static, so the most recently constructed
 * instance is the one that reports results.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;

import org.cocos2dx.plugin.util.GetTokenTask;

public class UserGoogle implements InterfaceUser, PluginListener
{	
	/**
	 * Static and overwritten by each construction; the constructor casts the given Context, so it
	 * must be an Activity.
	 */
	private static Activity mContext = null;
	private static InterfaceUser mAdapter = null;
	/**
	 * Affects only LogD; LogE always logs.
	 */
	private static boolean bDebug = true;	
	private static final String LOG_TAG = "CocosUserGoogle";
	/**
	 * Stays empty until a sign-in succeeds and is not cleared by logout.
	 */
	private static String userIdStr = "";
	/**
	 * Remembered so that an RC_REAUTHORIZE result can repeat the token request for the same
	 * account.
	 */
	private static String lastEmailLogin = "";
	/**
	 * Null until onGetToken runs, and reset to null when a token fetch returns null.
	 */
	public String lastAccessToken = null;

	private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";
	private static final String KEY_SIGN_IN_CLICKED = "signInClicked";
	private static final String KEY_INTENT_IN_PROGRESS = "intentInProgress";

	private GoogleSignInClient mGoogleSignInClient;

	public UserGoogle(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
        PluginWrapper.addListener(this);
        // The email is requested because the token request is made for the account's email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
	}

	@Override
	public void login() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The outcome arrives later in onActivityResult with requestCode RC_SIGN_IN.
        mContext.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The completion listener does not inspect the task, so code 2 is reported whether
                // sign-out succeeded or failed.
                mGoogleSignInClient.signOut().addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // 2: logout succeeded
                        UserWrapper.onActionResult(mAdapter, 2, "");
                    }
                });
            }
        });

	}

	@Override
	public boolean isLogined() {
		return isLoggedIn();
	}

	@Override
	public String getSessionID() {
		return null;
	}

	public boolean isLoggedIn() {
		// Checks only for a cached signed-in account, so it can be true before any access token
		// has been obtained.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		return account != null;
	}

	public String getAccessToken() {
		return lastAccessToken;
	}

	public String getUserID() {
		return userIdStr;
	}
	
	public String getPermissionList() {
		return "";
	}

	public Activity getActivity() {
		return mContext;
	}

	public static final int RC_SIGN_IN = 9001;
	public static final int RC_REAUTHORIZE = 9002;

	private void requestGetToken(String username) {
		try {
            lastEmailLogin = username;
			// Any exception thrown while creating or starting the task is swallowed here, in which
			// case no result is reported.
			new GetTokenTask(this, username, "oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
		} catch (Exception e) {
		}
	}

		@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than RC_SIGN_IN and RC_REAUTHORIZE are ignored, yet the method still
        // returns true.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (requestCode == RC_REAUTHORIZE) {
            requestGetToken(lastEmailLogin);

        }
		return true;
	}

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException; its status code is placed in
            // the error, giving {"error":"Login failed: <code>"}.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            userIdStr = account.getId();

            // Sign in succeeded, proceed with account
            requestGetToken(account.getEmail());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            UserWrapper.onActionResult(mAdapter, 1, getErrorMessage("Login failed: " + e.getStatusCode()));
        }
    }

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setDebugMode(boolean pDebugMode) {
		bDebug = pDebugMode;
	}

	@Override
	public String getSDKVersion() {
		return "";
	}

	@Override
	public String getPluginVersion() {
		return "0.2.0";
	}

	public static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	public static void LogD(String msg) {
		if (bDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Reports 0 with the raw token as the message on success, or 1 with {"error":"Get token
	 * error!"} when the token is null.
	 */
	public void onGetToken(String s) {
		LogD("onGetToken: " + (s != null ? "received" : "null"));
		lastAccessToken = s;
        if (s != null) {
            UserWrapper.onActionResult(mAdapter, 0, s);
        } else {
            UserWrapper.onActionResult(mAdapter, 1, getErrorMessage("Get token error!"));
        }
	}

	public void setSDKVersion(String version) {
		
	}

	/**
	 * Wraps the text as a one-field JSON object, e.g. "Get token error!" becomes {"error":"Get
	 * token error!"}; the text is inserted without escaping.
	 */
	private String getErrorMessage(String error) {
		return new StringBuffer("{\"error\":\"")
				.append(error)
				.append("\"}")
				.toString();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	private native void nativeRequestCallback(int id, String info, int p2);

}
