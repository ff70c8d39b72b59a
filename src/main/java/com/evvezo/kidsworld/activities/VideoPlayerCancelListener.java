/*
 * Dialog cancel handler that ends the VideoPlayerActivity it was given when the dialog is
 * cancelled.
 */
package com.evvezo.kidsworld.activities;

import android.content.DialogInterface;

final class VideoPlayerCancelListener implements DialogInterface.OnCancelListener {

    final VideoPlayerActivity activity;

    VideoPlayerCancelListener(final VideoPlayerActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
