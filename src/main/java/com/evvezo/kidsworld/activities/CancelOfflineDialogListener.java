/*
 * Click handler for a message dialog on the offline registration screen: a click on the bound view
 * cancels the dialog.
 */
package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.dialogs.MessageDialog;

final class CancelOfflineDialogListener implements View.OnClickListener {

	CancelOfflineDialogListener(RegisterOfflineActivity activity,
			MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	final RegisterOfflineActivity activity;
	final MessageDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
