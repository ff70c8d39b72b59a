/*
 * When a dialog over the lock pattern settings screen is dismissed, a PIN reset dialog is released
 * first, then the parent profile is reloaded and its lock type is reapplied to the screen.
 */
package com.evvezo.kidsworld.activities;

import android.content.DialogInterface;

import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.PinResetDialog;
import com.evvezo.kidsworld.model.ParentProfile;

final class LockPatternDismissListener implements DialogInterface.OnDismissListener {

	LockPatternDismissListener(SettingsChangeLockPatternActivity activity) {
		this.activity = activity;
	}

	final SettingsChangeLockPatternActivity activity;

	@Override
	public void onDismiss(DialogInterface dialog) {

		if (dialog instanceof PinResetDialog) {
			((PinResetDialog) dialog).release();
		}

		// Profile id 1 is read as the parent; the cast fails if that record is not a
		// ParentProfile.
		ParentProfile updatedParent = (ParentProfile) DataStore.getInstance()
				.getProfile(1);
		activity.applyLockType(updatedParent);
	}
}
