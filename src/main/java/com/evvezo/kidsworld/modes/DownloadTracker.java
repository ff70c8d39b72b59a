/*
 * Holds the system DownloadManager, a map from download ids to pending downloads and a static
 * completion callback. Construction registers the receiver that resolves finished downloads
 * against these.
 */
package com.evvezo.kidsworld.modes;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;

public final class DownloadTracker {
    public HashMap pendingDownloads;
    public DownloadManager downloadManager;
    public static DownloadCallback callback;

    /**
     * constructor
     */
    public DownloadTracker(Context context) {
        pendingDownloads = new HashMap();
        downloadManager =
                (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each constructor call registers another receiver, and each one handles every completion
        // broadcast.
        context.registerReceiver(new DownloadCompleteReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
