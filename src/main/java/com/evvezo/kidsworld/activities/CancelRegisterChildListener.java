/*
 * Click handler for the child registration screen's message dialog: it clears the activity's
 * confirming flag, then cancels the dialog.
 */
package com.evvezo.kidsworld.activities;

import android.view.View;

import com.evvezo.kidsworld.dialogs.MessageDialog;

final class CancelRegisterChildListener implements View.OnClickListener {

	CancelRegisterChildListener(RegisterChildActivity activity,
			MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	final RegisterChildActivity activity;
	final MessageDialog dialog;

	@Override
	public void onClick(View v) {
		// Reset first, so the screen no longer counts as confirming once the dialog closes.
		activity.confirming = false;
		dialog.cancel();
	}
}
