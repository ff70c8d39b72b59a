/*
 * Watches the middle reset-code field. It passes focus to the third field once this one is full,
 * and checks the whole code after every change.
 */
package com.evvezo.kidsworld.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SecondCodeWatcher implements TextWatcher {
    final PasswordResetDialog dialog;
    final EditText codeField;
    final EditText nextField;
    
    SecondCodeWatcher(PasswordResetDialog dialog, EditText codeField, EditText nextField) {
        this.dialog = dialog;
        this.codeField = codeField;
        this.nextField = nextField;
    }
    
    @Override
    public final void afterTextChanged(Editable editable) {}

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count,
            int after) {}

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Unlike the other two watchers, this one clears the error and checks completeness on
        // every change, not only at three characters. For example, editing field two while fields
        // one and three are full runs verification again.
        if (codeField.getText().toString().length() == 3) {
            nextField.requestFocus();
        }
        codeField.setError(null);
        if (dialog.isCodeComplete()) {
            PasswordResetDialog.verifyCode(dialog);
        }
    }
}
