/* Stand-in for the Google Play APK expansion downloader library (not the real library; Google
 * Play's licence server behind it always refuses here): the client side's connection to the
 * download service. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** The messenger the service sends state and progress messages to. */
    Messenger getMessenger();

    /** Binds to the download service. */
    void connect(Context c);

    /** Unbinds from the download service. */
    void disconnect(Context c);
}
