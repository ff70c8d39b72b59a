/*
 * Lets the keyboard's done or next action on the PIN field submit the entry through the
 * PinResetDialog's PinWatcher.
 */
package com.evvezo.kidsworld.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listener which submits the pin when the done or next action is triggered.
 * 
 */
final class PinEditorActionListener implements TextView.OnEditorActionListener {
    
    final PinResetDialog dialog;
    
    
    PinEditorActionListener(PinResetDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action, so the keyboard's own handling is skipped; other
        // actions return false. This relies on pinHelper still being set, which release() undoes.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            dialog.pinHelper.submitPin();
            return true;
        }
        
        return false;
    }
    
}
