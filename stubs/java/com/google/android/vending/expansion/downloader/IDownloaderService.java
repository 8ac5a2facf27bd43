// Stand-in for the Play APK-expansion downloader library's IDownloaderService (the library is not
// available here): what a client asks of the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's interface also declares pause, continue, abort and status requests.
 */
public interface IDownloaderService {
    /** Registers the client's messenger; the service then sends it the current state. */
    void onClientUpdated(Messenger clientMessenger);
}
