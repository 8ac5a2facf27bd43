// Stand-in for the Play APK-expansion downloader library's IDownloaderClient (the library is not
// available here): what the download service reports to the app's download screen.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    /** The licence server refused the app: nothing is downloaded. */
    int STATE_FAILED_UNLICENSED = 15;
    /** The file's location could not be had from the licence server. */
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED = 19;

    /** Called with the service's messenger once the client is connected to the service. */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
