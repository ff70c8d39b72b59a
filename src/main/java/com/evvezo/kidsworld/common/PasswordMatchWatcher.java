/*
 * Keeps the error markers of two password fields in step by listening to both and comparing their
 * full texts after every change.
 */
package com.evvezo.kidsworld.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evvezo.kidsworld.R;

public final class PasswordMatchWatcher implements TextWatcher{
	
	EditText password;
	EditText passwordConfirm;
	Context context;
	
	public PasswordMatchWatcher(Context ctx, EditText p1, EditText p2) {
		password = p1;
		passwordConfirm = p2;
		context = ctx;
		password.addTextChangedListener(this);
		passwordConfirm.addTextChangedListener(this);
	}
	
	@Override
	public final void afterTextChanged(Editable s) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/* Flags both fields with an error when the passwords don't match */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// A mismatch is flagged only once the confirmation is at least as long as the password, so
		// password abcd with confirmation ab shows nothing, while abce marks both fields; every
		// other state clears both errors.
		if(!password.getText().toString().equals(passwordConfirm.getText().toString()) && passwordConfirm.getText().length() >= password.getText().length()) {			
			password.setError(context.getString(R.string.password_mismatch));
			passwordConfirm.setError(context.getString(R.string.password_mismatch));
		}
		else {
			password.setError(null);
			passwordConfirm.setError(null);
		
		}
	}

}
