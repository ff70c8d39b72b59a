/*
 * Runs a two-step PIN entry on one text field: every edit is checked for a length of 4 to 10, and
 * submitPin, triggered from the keyboard through PinEditorActionListener, stores the first valid
 * PIN, clears the field and waits for a matching second entry. Messages appear in one reused toast
 * at the top of the screen, and the confirmed PIN goes to the PinChangeListener.
 */
package com.evvezo.kidsworld.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.evvezo.kidsworld.R;

public final class PinWatcher implements TextWatcher {
	EditText pinField;    
    Toast toast;
    PinChangeListener listener;
    String firstPin;
    Context context;
    /**
     * Hides the too-short error until 4 characters have been typed once or a submit asks for all
     * errors; after that, deleting from 1234 back to 123 shows it.
     */
    private boolean suppressShortError = true;
    
    public PinWatcher(Context c, EditText pf, PinChangeListener pinListener) {
    	pinField = pf;
    	context = c;
    	toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
    	toast.setGravity(Gravity.TOP, 0, 0);
    	listener = pinListener;
        pinField.addTextChangedListener(this);
        pinField.setOnEditorActionListener(new PinEditorActionListener(this));
    }
    
    
    private void showToast(String s) {
        toast.setText(s);
        toast.show();
    }
    
    private boolean validatePin(boolean allErrors) {
		boolean valid = false;
    	String text = pinField.getText().toString();
    	// don't show the too-short error until 4 characters were typed or all errors are requested
    	if (text.length() >= 4 || allErrors)
    		suppressShortError = false;
    	if (text.isEmpty())
    		pinField.setError(context.getString(R.string.pin_empty_error));
    	else {
    		if (text.length() < 4) {
    			if (!suppressShortError) {
    				pinField.setError(context.getString(R.string.pin_too_small_error, 4));
    			}
    		}
    		else if (text.length() > 10) {
    			pinField.setError(context.getString(R.string.pin_too_long_error, 10));
    		}
    		else {
    			pinField.setError(null);
    			valid = true;
    		}
    	}
    	return valid;
    }
    
    // call this when you want to dump any dependencies you took on the calling object
    public final void release() {
    	// After release the watcher holds no field, toast, listener or context, so it must not be
    	// used again.
    	pinField.removeTextChangedListener(this);
    	pinField.setOnEditorActionListener(null);
    	pinField = null;
        toast = null;
        listener = null;
        context = null;
    }

	@Override
	public final void afterTextChanged(Editable s) {
		validatePin(false);		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	public final void submitPin() {
		String currentPin;
		if (validatePin(true)) {
			if (firstPin == null) {
				firstPin = pinField.getText().toString();
				showToast(context.getString(R.string.reenter_pin));
				pinField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			}
			else {
				currentPin = pinField.getText().toString();
				// The comparison ignores case. On a match the field is left as it is; on a
				// mismatch the first PIN is dropped and the keyboard action returns to Next for a
				// fresh first entry.
				if (currentPin.equalsIgnoreCase(firstPin)) {
					showToast(context.getString(R.string.pin_changed_confirmation));
					listener.onPinSet(currentPin);
					return;
				}
				else {
					showToast(context.getString(R.string.pin_does_not_match));
					firstPin = null;
					pinField.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
				}
			}
			// clear field for next attempt
			pinField.removeTextChangedListener(this);
			pinField.setText("");
			pinField.addTextChangedListener(this);
			suppressShortError = true;
		}

	}

	
}
