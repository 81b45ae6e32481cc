/* Stand-in for the Google Play APK expansion downloader library (not the real library): its
 * download service. Google Play's licence server, which the service asks before any download,
 * can't be had, so its stand-in here always refuses: a client that hands over its messenger is
 * told STATE_FAILED_UNLICENSED, and nothing is downloaded. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    /** The client's messenger, from the last MSG_REQUEST_CLIENT_UPDATE. */
    protected Messenger mClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClientMessenger = (Messenger) msg.getData().getParcelable(
                        DownloaderServiceMarshaller.PARAM_MESSENGER);
                checkLicence();
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /** The licence server stand-in refuses every check, so the client learns it is unlicensed. */
    private void checkLicence() {
        sendState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void sendState(int newState) {
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
        Bundle params = new Bundle();
        params.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, newState);
        msg.setData(params);
        try {
            mClientMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
