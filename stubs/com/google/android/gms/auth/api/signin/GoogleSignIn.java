// Stand-in for Google sign-in, without Google's servers: the account that the account chooser's
// result names is signed in, and a result that names none is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount = null;

    /**
     * The options are ignored in this stub, unlike Google sign-in, where they set what the sign-in
     * requests.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<GoogleSignInAccount>();
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName == null) {
            task.setException(new ApiException(SIGN_IN_CANCELLED));
        } else {
            lastSignedInAccount = new GoogleSignInAccount(accountName);
            Log.i("GoogleSignIn", "signed in " + accountName);
            task.setResult(lastSignedInAccount);
        }
        return task;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
