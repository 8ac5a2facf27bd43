// Stand-in for the Play APK-expansion downloader library's impl.DownloaderService (the library is not
// available here): the service the app subclasses. When started it asks the licence server for the
// expansion file's location first; the licence server stand-in always refuses, so the service reports
// STATE_FAILED_UNLICENSED to its client (as the library does for a refused licence) and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {

    /** The app's licence key from the store (base64). */
    public abstract String getPublicKey();

    /** Bytes that keep the stored licence answer private to this app. */
    public abstract byte[] getSALT();

    private int mState;
    private Messenger mClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClientMessenger = msg.replyTo;
                sendState();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The library checks the licence with the store's licensing service and answers by
        // callback; this stub asks LicenceServer at once, which always returns null.
        String url = LicenceServer.getExpansionFileUrl(getPackageName(), versionCode, getPublicKey(), getSALT());
        if (url == null) {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            sendState();
        }
        return START_NOT_STICKY;
    }

    /** Sends the state to the connected client, if any; the service stops once it has reported it. */
    private void sendState() {
        if (mClientMessenger == null || mState == 0) {
            return;
        }
        try {
            mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            Log.i("DownloaderService", "state " + mState + " sent to the client");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        stopSelf();
    }
}
