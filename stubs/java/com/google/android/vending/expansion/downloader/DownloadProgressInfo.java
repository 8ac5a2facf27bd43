// Stand-in for the Play APK-expansion downloader library's DownloadProgressInfo (the library is not
// available here): the byte counts of a running download.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    /**
     * The library's class also has mTimeRemaining and mCurrentSpeed; this one does not.
     */
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
