/*
 * Stand-in for the Facebook Android SDK's FacebookException (Facebook login is a sign-in service
 * that can't be had here): the error a failed login reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
