package com.evvezo.kidsworld.dialogs;

import android.view.View;

/**
 * Dismisses the intro dialog when its button is clicked.
 * 
 */
final class IntroDismissListener implements View.OnClickListener {
    
    final IntroDialog dialog;
    
    
    IntroDismissListener(IntroDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    
    @Override
    public final void onClick(View view) {
        // Dismissing leads to onStop in the base class, which reports the dialog stop.
        this.dialog.dismiss();
    }
    
}
