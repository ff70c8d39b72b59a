/*
 * Moves focus from one offline code field to the next when it reaches three characters; on every
 * edit it also clears that field's error and validates once the activity reports the code
 * complete.
 */
package com.evvezo.kidsworld.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class OfflineCodeFocusWatcher implements TextWatcher {

	OfflineCodeFocusWatcher(RegisterOfflineActivity activity,
			EditText firstField, EditText nextField) {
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

		if (firstField.getText().toString().length() == 3) {
			nextField.requestFocus();
		}

		// Unlike the focus move above, clearing the error and the completeness check run on every
		// change, deletions included.
		firstField.setError(null);//Clear error icon

		if (activity.isCodeComplete()) {
			activity.validateCodes();
		}
	}
}
