// Stand-in for the Facebook Android SDK's FacebookCallback (not available here): the outcome of a
// login, share or game request, delivered through CallbackManager.onActivityResult.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
