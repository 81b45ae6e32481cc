/* Stand-in for the Google Play APK expansion downloader library (not the real library; Google
 * Play's licence server behind it always refuses here): the calls a client makes on the download
 * service. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Hands the service the messenger that its state and progress messages go to. */
    void onClientUpdated(Messenger clientMessenger);
}
