package com.evvezo.kidsworld.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens for presses of the Done key on the virtual keyboard.
 *
 */
final class DoneActionListener
    implements android.widget.TextView.OnEditorActionListener
{
    final PhonecallOverlayActivity activity;

    DoneActionListener(PhonecallOverlayActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        boolean flag;
        // Returning false for other actions leaves them to the default editor handling.
        if(actionId == EditorInfo.IME_ACTION_DONE)
        {
            activity.verifyPinAndExit();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
