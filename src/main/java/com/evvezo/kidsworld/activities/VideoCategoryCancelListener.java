/*
 * Dialog cancel handler that ends the VideoCategoryActivity it was given when the dialog is
 * cancelled.
 */
package com.evvezo.kidsworld.activities;

import android.content.DialogInterface;

final class VideoCategoryCancelListener implements DialogInterface.OnCancelListener {

    final VideoCategoryActivity activity;

    VideoCategoryCancelListener(final VideoCategoryActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
