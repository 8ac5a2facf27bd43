package vng.com.gtsdk.core.usernotification.ViewController;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

/**
 * Full-screen web page (user notification, customer support, any page). The close control reports
 * onComplete and a failed page load reports onError; closing the screen is left to the listener.
 */
public class UserNotificationViewController extends ViewController {
    private UserNotificationListener listener;

    public UserNotificationViewController(int layoutID, String url, UserNotificationListener listener) {
        super(layoutID);
        // Set before the callbacks below can fire; they read this field, not the parameter.
        this.listener = listener;

        WebView webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is on for whatever URL is passed in.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this view. Only errors of the page itself arrive here, not those of
        // its images or scripts.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                UserNotificationViewController.this.listener.onError(new Error(description));
            }
        });

        View btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close control stays active after an error, so one screen can report onError
                // and then onComplete.
                UserNotificationViewController.this.listener.onComplete();
            }
        });

        // The page is loaded last, so the error callback and the close control are in place before
        // any page event.
        webView.loadUrl(url);
    }
}
