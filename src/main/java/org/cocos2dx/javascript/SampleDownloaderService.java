package org.cocos2dx.javascript;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion file download service. It holds no licence key: the base class needs none.
 */
public class SampleDownloaderService extends DownloaderService {
}
