/*
 * Refreshes the profile picture on any change of the checked radio button.
 */
package com.evvezo.kidsworld.activities;

import android.widget.RadioGroup;

/**
 * Listens for changes of the checked radio button.
 *
 */
final class RegisterCheckListener
    implements android.widget.RadioGroup.OnCheckedChangeListener
{
    final RegisterChildActivity activity;

    RegisterCheckListener(RegisterChildActivity activity)
    {
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup radiogroup, int checkedId)
    {
        // checkedId is not used. Every change triggers the same refresh.
        activity.getProfilePictureFragment().refreshPicture();
    }
}
