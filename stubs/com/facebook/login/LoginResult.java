/*
 * Stand-in for the Facebook Android SDK's LoginResult (Facebook login is a sign-in service that
 * can't be had here): what a successful login hands to FacebookCallback.onSuccess.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "{LoginResult accessToken:" + accessToken + "}";
    }
}
