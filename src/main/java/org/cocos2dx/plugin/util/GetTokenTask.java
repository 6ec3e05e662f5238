package org.cocos2dx.plugin.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import org.cocos2dx.plugin.UserGoogle;

/**
 * Gets an OAuth token for a signed-in account off the main thread and hands it to
 * UserGoogle.onGetToken (null when it can't be had). When the user must consent first, the
 * consent screen is started instead, and UserGoogle asks again on its RC_REAUTHORIZE result.
 */
public class GetTokenTask extends AsyncTask<Void, Void, String> {
    private final UserGoogle mUser;
    private final String mUsername;
    private final String mScope;
    private Intent mRecoverIntent = null;

    public GetTokenTask(UserGoogle user, String username, String scope) {
        mUser = user;
        mUsername = username;
        mScope = scope;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return GoogleAuthUtil.getToken(mUser.getActivity(), mUsername, mScope);
        } catch (UserRecoverableAuthException e) {
            mRecoverIntent = e.getIntent();
        } catch (GoogleAuthException | IOException e) {
            UserGoogle.LogE("GetTokenTask: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        if (mRecoverIntent != null) {
            mUser.getActivity().startActivityForResult(mRecoverIntent, UserGoogle.RC_REAUTHORIZE);
        } else {
            mUser.onGetToken(token);
        }
    }
}
