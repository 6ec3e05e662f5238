// Stand-in for Google sign-in's GoogleSignInAccount: a signed-in Google account, whose id is
// computed from its email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return String.valueOf(email.hashCode() & 0x7fffffff);
    }

    public String getEmail() {
        return email;
    }
}
