/*
 * Makes the keyboard's Done action submit the PIN of a PasswordDialog.
 */
package com.evvezo.kidsworld.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorDoneListener implements TextView.OnEditorActionListener {
    final PasswordDialog owner;
    
    EditorDoneListener(PasswordDialog dialog) {
        owner = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE is consumed here. Returning false for any other action leaves it to
        // the TextView's default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            owner.submitPin();
            handled = true;
        }
        return handled;
    }
}
