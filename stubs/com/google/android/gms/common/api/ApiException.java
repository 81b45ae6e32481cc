/*
 * Stand-in for Google Play services' ApiException (Google sign-in is a sign-in service that can't
 * be had here): a failed call with its status code; the message reads "<code>: <text>".
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
