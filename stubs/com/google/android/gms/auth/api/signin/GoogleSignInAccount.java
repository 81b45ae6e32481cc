/*
 * Stand-in for Google Play services' GoogleSignInAccount (Google sign-in is a sign-in service that
 * can't be had here): the signed-in account, holding the id token of the sign-in result.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
