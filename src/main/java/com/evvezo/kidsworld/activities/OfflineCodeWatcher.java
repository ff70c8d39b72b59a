/*
 * Moves focus to the next offline code field when the watched field reaches exactly three
 * characters, and only then clears its error and validates if the code is complete.
 */
package com.evvezo.kidsworld.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class OfflineCodeWatcher implements TextWatcher {

	OfflineCodeWatcher(RegisterOfflineActivity activity, EditText firstField,
			EditText nextField) {
		this.activity = activity;
		this.firstField = firstField;
		this.nextField = nextField;
	}

	final RegisterOfflineActivity activity;
	final EditText firstField;
	final EditText nextField;

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Any other length, such as two characters after a deletion, triggers nothing, so an
		// earlier error stays visible.
		if (firstField.getText().toString().length() == 3) {
			nextField.requestFocus();
			firstField.setError(null);

			if (activity.isCodeComplete()) {
				activity.validateCodes();
			}
		}
	}
}
