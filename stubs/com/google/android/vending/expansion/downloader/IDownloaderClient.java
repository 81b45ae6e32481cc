/* Stand-in for the Google Play APK expansion downloader library (not the real library; Google
 * Play's licence server behind it always refuses here): what a client of the download service is
 * told. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /** The service's answer to the licence check when Play refuses the licence. */
    int STATE_FAILED_UNLICENSED = 15;

    /** The stub is bound; m reaches the service (see DownloaderServiceMarshaller.CreateProxy). */
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
