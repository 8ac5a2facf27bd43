// Stand-in for the Play APK-expansion downloader library's DownloaderServiceMarshaller (the library is
// not available here): sends a client's requests to the download service's messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {

    /** Message to the service; replyTo carries the client's messenger. */
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    /** Returns a proxy that sends its calls to the service behind the given messenger. */
    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
