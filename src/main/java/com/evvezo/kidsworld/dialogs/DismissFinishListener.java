/*
 * Finishes the given RegistrationReminderActivity when the dialog it is attached to is dismissed,
 * so the activity closes together with its dialog.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnDismissListener {
    
    final RegistrationReminderActivity activity;
    
    
    DismissFinishListener(RegistrationReminderActivity activity) {
        super();
        this.activity = activity;
    }
    
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
    
}
