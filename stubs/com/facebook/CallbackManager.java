/*
 * Stand-in for the Facebook Android SDK's CallbackManager (Facebook login is a sign-in service
 * that can't be had here). The host activity hands its activity results to it; a result for
 * LoginManager.REQUEST_CODE goes to the callback registered with LoginManager for this manager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    /** true when the request code was the login's and the result was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LoginManager.REQUEST_CODE) {
                        return false;
                    }
                    return LoginManager.getInstance().onActivityResult(this, resultCode, data);
                }
            };
        }
    }
}
