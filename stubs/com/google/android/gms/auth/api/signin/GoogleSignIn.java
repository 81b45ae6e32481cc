/*
 * Stand-in for Google Play services' GoogleSignIn (Google sign-in is a sign-in service that can't
 * be had here). The client's sign-in intent has ACTION_SIGN_IN, EXTRA_SERVER_CLIENT_ID and
 * EXTRA_REQUEST_EMAIL; whoever answers it (a test) returns EXTRA_ID_TOKEN for a sign-in, or
 * EXTRA_STATUS_CODE for a failure. No data, or no token and no code, is a cancel (12501).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.REQUEST_EMAIL";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.STATUS_CODE";

    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken != null) {
            return Task.forResult(new GoogleSignInAccount(idToken));
        }
        int statusCode = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
        String message = statusCode == SIGN_IN_CANCELLED ? "sign-in cancelled" : "sign-in failed";
        return Task.forException(new ApiException(statusCode, message));
    }
}
