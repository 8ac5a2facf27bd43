// Stand-in for the Facebook Android SDK's FacebookException (not available here): the error a
// dialog reports through FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
