/*
 * Handles the system download-complete broadcast. It queries DownloadManager for the broadcast's
 * download id; if the status is successful, it stores the local URI on the matching pending
 * AppDownload and hands that entry to the application. The static DownloadTracker callback is
 * notified after every successful download, even when no pending entry matched. An empty cursor or
 * a non-successful status causes no action.
 */
package com.evvezo.kidsworld.modes;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.model.AppDownload;

/**
 * download complete receiver
 */
final class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * onReceive
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intentAction)) {
            // A missing extra gives id 0, and the query still runs with that id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadTracker downloadTracker = ChimaApplication.getInstance().getDownloadTracker();
            Cursor c = downloadTracker.downloadManager.query(query);
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        // The long id is autoboxed to a Long for the lookup in the raw map.
                        AppDownload di = (AppDownload) downloadTracker.pendingDownloads.get(downloadId);
                        if (di == null) {
                            String nullMessage = "DI was null for: " + String.valueOf(downloadId);
                        } else {
                            di.localFilePath = uriString;
                            ChimaApplication.getInstance().onAppDownloaded(di);
                        }
                        if (DownloadTracker.callback != null) {
                            DownloadTracker.callback.onDownloadFinished();
                        }


                    }
                }
            } finally {
                // Closing in finally releases the cursor even if onAppDownloaded or the callback
                // throws.
                c.close();
            }
        }
    }
}
