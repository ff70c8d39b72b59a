/*
 * Dismiss listener for AssignCategoryDialog that finishes the host activity whenever the dialog
 * closes. This covers both a picked category and a cancel, because cancelling also dismisses.
 */
package com.evvezo.kidsworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

final class CategoryDismissListener implements DialogInterface.OnDismissListener {
    final AssignCategoryDialog dialog;
    final Activity activity;
    
    CategoryDismissListener(AssignCategoryDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
