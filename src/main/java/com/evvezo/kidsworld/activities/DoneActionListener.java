package com.evvezo.kidsworld.activities;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Listens for presses of the Done key on the virtual keyboard.
 *
 */
final class DoneActionListener
    implements android.widget.TextView.OnEditorActionListener
{
    final PhonecallOverlayActivity activity;

    DoneActionListener(PhonecallOverlayActivity phonecalloverlayactivity)
    {
        activity = phonecalloverlayactivity;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag;
        // 6 is EditorInfo.IME_ACTION_DONE. Returning false for other actions leaves them to the
        // default editor handling.
        if(i == 6)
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
