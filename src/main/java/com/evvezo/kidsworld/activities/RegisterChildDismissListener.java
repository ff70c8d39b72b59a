/*
 * Clears the child registration screen's submitting flag whenever the watched dialog is dismissed,
 * however it was closed.
 */
package com.evvezo.kidsworld.activities;

import android.content.DialogInterface;

final class RegisterChildDismissListener implements DialogInterface.OnDismissListener {

	RegisterChildDismissListener(RegisterChildActivity activity) {
		this.activity = activity;
	}

	final RegisterChildActivity activity;

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.submitting = false;
	}
}
