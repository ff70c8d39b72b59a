/*
 * Watches the last reset-code field. Once it holds three characters, it clears its error and
 * verifies the code if the other two fields are full.
 */
package com.evvezo.kidsworld.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class ThirdCodeWatcher implements TextWatcher {
    final PasswordResetDialog dialog;
    final EditText codeField;
    
    ThirdCodeWatcher(PasswordResetDialog dialog, EditText codeField) {
        this.dialog = dialog;
        this.codeField = codeField;
    }
    
    @Override
    public final void afterTextChanged(Editable editable) {}

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count,
            int after) {}

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // No focus moves from here, since no field follows. At any other length the error stays
        // and verification is skipped; for example, deleting one digit after a failed check keeps
        // the message showing.
        if (codeField.getText().toString().length() == 3) {
            codeField.setError(null);
            if (dialog.isCodeComplete()) {
                PasswordResetDialog.verifyCode(dialog);
            }
        }
    }
}
