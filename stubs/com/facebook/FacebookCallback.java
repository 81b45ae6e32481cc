/*
 * Stand-in for the Facebook Android SDK's FacebookCallback (Facebook login is a sign-in service
 * that can't be had here): how LoginManager reports a login's outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
