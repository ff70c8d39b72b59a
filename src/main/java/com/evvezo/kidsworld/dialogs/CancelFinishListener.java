/*
 * Cancel listener for AssignCategoryDialog that finishes the activity hosting the dialog. Tapping
 * ask later or touching outside the dialog therefore closes that screen.
 */
package com.evvezo.kidsworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener {
    final AssignCategoryDialog dialog;
    final Activity activity;
    
    CancelFinishListener(AssignCategoryDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
