// Stand-in for the Play APK-expansion downloader library's IStub (the library is not available here):
// the client's end of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** The messenger on which the service's messages reach the client. */
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
