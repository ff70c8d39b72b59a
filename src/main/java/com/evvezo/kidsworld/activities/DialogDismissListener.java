/*
 * Click handler that closes the MessageDialog it was built with when the view it is attached to is
 * clicked.
 */
package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.dialogs.MessageDialog;

final class DialogDismissListener implements View.OnClickListener {

    final AddRemoveChildActivity activity;
    final MessageDialog dialog;

    DialogDismissListener(final AddRemoveChildActivity a, MessageDialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
