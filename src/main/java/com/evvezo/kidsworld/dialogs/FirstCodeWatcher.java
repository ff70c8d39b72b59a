/*
 * Watches the first of the three reset-code fields in PasswordResetDialog. When the field is full
 * it moves focus on, and when all three fields are full it starts verification.
 */
package com.evvezo.kidsworld.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class FirstCodeWatcher implements TextWatcher {
    final PasswordResetDialog dialog;
    final EditText codeField;
    final EditText nextField;
    
    FirstCodeWatcher(PasswordResetDialog dialog, EditText codeField, EditText nextField) {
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
        // At three characters the field counts as full: focus jumps to the second field and any
        // earlier error is cleared. For example, typing "12" does nothing, and the third character
        // moves on. verifyCode runs only if the other two fields also hold three characters.
        if (codeField.getText().toString().length() == 3) {
            nextField.requestFocus();
            codeField.setError(null);
            if (dialog.isCodeComplete()) {
                PasswordResetDialog.verifyCode(dialog);
            }
        }
    }
}
