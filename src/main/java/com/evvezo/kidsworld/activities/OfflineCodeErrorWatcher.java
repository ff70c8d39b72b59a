/*
 * Watches one three-character offline code field: at exactly three characters its error is cleared
 * and, if the activity reports the code complete, the codes are validated.
 */
package com.evvezo.kidsworld.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class OfflineCodeErrorWatcher implements TextWatcher {

	OfflineCodeErrorWatcher(RegisterOfflineActivity activity, EditText field) {
		this.activity = activity;
		this.field = field;
	}

	final RegisterOfflineActivity activity;
	final EditText field;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field itself, not s; text of any other length leaves the error shown and skips
		// validation.
		if (field.getText().toString().length() == 3) {
			field.setError(null);

			if (activity.isCodeComplete()) {
				activity.validateCodes();
			}
		}
	}
}
