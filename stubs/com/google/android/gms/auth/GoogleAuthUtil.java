// Stand-in for Play services' GoogleAuthUtil, without Google's token service: a signed-in account
// is asked for consent the first time it wants a scope, and after that gets a token computed from
// the account and the scope. Each token is written to the log under the tag "GoogleAuthUtil".
package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class GoogleAuthUtil {
    private static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";
    private static final String EXTRA_SCOPE = "scope";

    private static final Set<String> consentAsked = new HashSet<String>();

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException("Not signed in: " + accountName);
        }
        if (consentAsked.add(accountName + " " + scope)) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra(EXTRA_SCOPE, scope);
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        String token = "ya29." + UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8));
        Log.i("GoogleAuthUtil", "token for " + accountName + ": " + token);
        return token;
    }
}
