/*
 * Dialog cancel handler that clears the welcome screen's clickInProgress flag when the dialog is
 * cancelled, for example by back press.
 */
package com.evvezo.kidsworld.activities;

import android.content.DialogInterface;

final class WelcomeScreenCancelListener implements DialogInterface.OnCancelListener {

    final WelcomeScreenActivity activity;

    WelcomeScreenCancelListener(final WelcomeScreenActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.clickInProgress = false;
    }
}
