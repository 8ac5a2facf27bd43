// Stand-in for the Facebook Android SDK's GameRequestDialog (not available here): show() starts a
// game-request screen for result on the dialog's activity, with a request code of its own; its
// intent describes the content (extra "content") and carries the screen's answer, and the intent
// returned as the result data reaches the callback registered with registerCallback through
// CallbackManager.onActivityResult. No Facebook account is signed in on this device, so the answer
// is a cancel unless a test's own call to setOutcome sets the recipients (success, with RESULT_OK)
// or an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_RECIPIENTS = "com.facebook.share.recipients";
    private static final String EXTRA_ERROR = "com.facebook.share.error";
    private static final int REQUEST_CODE = 0xFB02;

    private static List<String> outcomeRecipients;
    private static String outcomeError;

    private final Activity activity;

    /** A sent request: the ids of the friends it went to. */
    public static final class Result {
        /**
         * Only the recipients here; the SDK's result also gives the request id.
         */
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Test hook: how later requests end. Recipient ids make them succeed with those; else an error
     * message makes them fail with it; both null (the default) makes them end in cancel.
     */
    public static void setOutcome(List<String> recipients, String errorMessage) {
        outcomeRecipients = recipients == null ? null : new ArrayList<>(recipients);
        outcomeError = errorMessage;
    }

    /** The request screen's answer reaches this callback; a later registration replaces it. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                List<String> recipients = data == null ? null : data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && recipients != null) {
                    callback.onSuccess(new Result(recipients));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /** Starts the request screen for the content. */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_CONTENT, String.valueOf(content));
        if (outcomeRecipients != null) {
            intent.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(outcomeRecipients));
        } else if (outcomeError != null) {
            intent.putExtra(EXTRA_ERROR, outcomeError);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
