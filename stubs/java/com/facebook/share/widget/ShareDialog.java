// Stand-in for the Facebook Android SDK's ShareDialog (not available here): show() starts a share
// screen for result on the dialog's activity, with a request code of its own; its intent describes
// the content (extra "content") and carries the screen's answer, and the intent returned as the
// result data reaches the callback registered with registerCallback through
// CallbackManager.onActivityResult. No Facebook account is signed in on this device, so the answer
// is a cancel unless a test's own call to setOutcome sets a post id (success, with RESULT_OK) or an
// error. canShow answers from a flag a test may set (setCanShow; true by default).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class ShareDialog {
    private static final String ACTION_SHARE = "com.facebook.share.SHARE";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_POST_ID = "com.facebook.share.postId";
    private static final String EXTRA_ERROR = "com.facebook.share.error";
    private static final int REQUEST_CODE = 0xFB01;

    private static boolean canShow = true;
    private static String outcomePostId;
    private static String outcomeError;

    private final Activity activity;

    /**
     * Only AUTOMATIC here; the SDK also has NATIVE, WEB and FEED.
     */
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Whether a share dialog can be shown for the content type; answers the flag set by setCanShow. */
    public static boolean canShow(Class<?> contentType) {
        // contentType is ignored here; the SDK answers by whether the Facebook app or web dialog
        // can show that type.
        return canShow;
    }

    /** Test hook: what canShow answers. */
    public static void setCanShow(boolean value) {
        canShow = value;
    }

    /**
     * Test hook: how later shares end. A post id makes them succeed with it; else an error message
     * makes them fail with it; both null (the default) makes them end in cancel.
     */
    public static void setOutcome(String postId, String errorMessage) {
        outcomePostId = postId;
        outcomeError = errorMessage;
    }

    /** The share screen's answer reaches this callback; a later registration replaces it. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && postId != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    /** Starts the share screen for the content. */
    public void show(Object content, Mode mode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT, String.valueOf(content));
        intent.putExtra(EXTRA_MODE, mode.name());
        if (outcomePostId != null) {
            intent.putExtra(EXTRA_POST_ID, outcomePostId);
        } else if (outcomeError != null) {
            intent.putExtra(EXTRA_ERROR, outcomeError);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
