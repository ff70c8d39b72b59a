package com.evvezo.kidsworld.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LockPatternEditorActionListener implements TextView.OnEditorActionListener {

	LockPatternEditorActionListener(SettingsChangeLockPatternActivity activity) {
		this.activity = activity;
	}

	final SettingsChangeLockPatternActivity activity;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the Done action saves the name; returning false keeps the editor's default
		// handling of the action.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.saveParentName(true);
		}

		return false;
	}
}
