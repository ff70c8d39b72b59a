/*
 * Routes keyboard Next and Done actions to PinWatcher.submitPin; only Done is reported as handled,
 * so on Next the keyboard's default action still runs.
 */
package com.evvezo.kidsworld.common;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class PinEditorActionListener implements OnEditorActionListener {
	final PinWatcher owner;
	PinEditorActionListener(PinWatcher watcher) {
		owner = watcher;
	}
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
	    if (actionId == EditorInfo.IME_ACTION_NEXT)
	    	owner.submitPin();
	    if (actionId == EditorInfo.IME_ACTION_DONE) {
	    	owner.submitPin();
	    	handled = true;
	    }
		return handled;
	}
}
