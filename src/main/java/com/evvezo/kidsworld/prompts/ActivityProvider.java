/*
 * Supplies the activity that ExitDialogManager builds dialogs on and launches from.
 */
package com.evvezo.kidsworld.prompts;

import android.app.Activity;

public interface ActivityProvider {
    public Activity getActivity();
}
