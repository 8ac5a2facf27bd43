// Stand-in for the Play APK-expansion downloader library's DownloaderClientMarshaller (the library is
// not available here): starts the download service when the expansion file is not delivered, or on a
// version's first run to check the licence, and builds the client's stub that connects to the service
// and hands its messages to the client.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Messages from the service to the client. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

    /**
     * The stand-in's own record of a passed licence check: the version code it passed for. The
     * licence server stand-in never passes one, so only a test writes it.
     */
    public static final String LICENCE_RECORD = "expansion_downloader_licence";
    public static final String LICENSED_VERSION_CODE = "licensedVersionCode";

    /**
     * Returns NO_DOWNLOAD_REQUIRED when the main expansion file for the app's version code is in the
     * OBB dir and that version's licence check has passed. Otherwise starts serviceClass and returns
     * LVL_CHECK_REQUIRED for a delivered file, DOWNLOAD_REQUIRED for a missing one. The stand-in
     * shows no download notification, so notificationClient is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        boolean delivered = new File(Helpers.generateSaveFileName(context, fileName)).exists();
        if (delivered && context.getSharedPreferences(LICENCE_RECORD, Context.MODE_PRIVATE)
                .getInt(LICENSED_VERSION_CODE, -1) == versionCode) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return delivered ? LVL_CHECK_REQUIRED : DOWNLOAD_REQUIRED;
    }

    /**
     * Returns a stub whose messenger hands the service's messages to the client on the main thread.
     * connect binds to serviceClass and passes the service's messenger to client.onServiceConnected.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean mBound;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ONDOWNLOADSTATE_CHANGED:
                            client.onDownloadStateChanged(msg.arg1);
                            break;
                        case MSG_ONDOWNLOADPROGRESS:
                            Bundle data = msg.getData();
                            client.onDownloadProgress(new DownloadProgressInfo(
                                    data.getLong(PARAM_OVERALL_TOTAL), data.getLong(PARAM_OVERALL_PROGRESS)));
                            break;
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            /** Binds only to the running service (startDownloadServiceIfRequired starts it). */
            @Override
            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, serviceClass), mConnection, 0);
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }
}
