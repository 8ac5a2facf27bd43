// Stand-in for the Facebook Android SDK's FacebookRequestError (not available here): the error of a
// Graph response that could not be answered.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
