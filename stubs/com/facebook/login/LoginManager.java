/*
 * Stand-in for the Facebook Android SDK's LoginManager (Facebook login is a sign-in service that
 * can't be had here). logInWithReadPermissions starts an activity for result with ACTION_LOGIN and
 * the permissions asked; whoever answers it (a test) returns RESULT_OK with EXTRA_TOKEN,
 * EXTRA_USER_ID and EXTRA_NAME for a login, RESULT_OK with EXTRA_ERROR for an error, or
 * RESULT_CANCELED. The result comes back through CallbackManager.onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** On the request: the read permissions asked (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.login.NAME";
    public static final String EXTRA_ERROR = "com.facebook.login.ERROR";

    /** How long a new token lasts: 60 days. */
    public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final LoginManager instance = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
            new HashMap<CallbackManager, FacebookCallback<LoginResult>>();

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The login's result, from the CallbackManager it was handed to. A login makes the token
     * current, tells the callback, and then makes the profile current (which tells the trackers).
     */
    public boolean onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = callbacks.get(callbackManager);
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        String error = data.getStringExtra(EXTRA_ERROR);
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (error != null || token == null) {
            if (callback != null) {
                callback.onError(new FacebookException(error != null ? error : "no access token in the login result"));
            }
            return true;
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        AccessToken accessToken = new AccessToken(token, userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_NAME)));
        return true;
    }
}
