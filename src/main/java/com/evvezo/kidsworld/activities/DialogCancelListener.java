package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.dialogs.MessageDialog;

/**
 * Cancels the dialog on click and posts a message to the activity's handler.
 *
 */
final class DialogCancelListener
    implements android.view.View.OnClickListener
{
    final RegisterChildActivity activity;
    final MessageDialog dialog;

    DialogCancelListener(RegisterChildActivity activity, MessageDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view)
    {
        // Cancels first, then queues message 3; the handler processes it later, not inside this
        // click.
        dialog.cancel();
        activity.handler.sendEmptyMessage(3);
    }
}
