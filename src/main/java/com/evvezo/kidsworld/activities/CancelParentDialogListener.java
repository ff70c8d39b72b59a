/*
 * Click handler for a message dialog on the parent registration screen: a click cancels the dialog
 * and changes nothing in the activity.
 */
package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.dialogs.MessageDialog;

final class CancelParentDialogListener implements View.OnClickListener {

	CancelParentDialogListener(RegisterParentActivity activity,
			MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	final RegisterParentActivity activity;
	final MessageDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
