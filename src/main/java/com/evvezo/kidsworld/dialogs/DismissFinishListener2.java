package com.evvezo.kidsworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the host activity whenever the category dialog is dismissed, whatever the reason.
 */
final class DismissFinishListener2 implements DialogInterface.OnDismissListener {
    final AssignCategoryDialog dialog;
    final Activity activity;
    
    DismissFinishListener2(AssignCategoryDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
