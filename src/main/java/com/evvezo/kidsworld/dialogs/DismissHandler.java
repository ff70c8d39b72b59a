package com.evvezo.kidsworld.dialogs;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that dismisses the dialog when it receives a message.
 * 
 */
final class DismissHandler extends Handler {
    
    final MessageDialog dialog;
    
    
    DismissHandler(MessageDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    
    @Override
    public final void handleMessage(Message msg) {
        this.dialog.dismiss();
    }
    
}
