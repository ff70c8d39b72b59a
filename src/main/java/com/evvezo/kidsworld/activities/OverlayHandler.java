/*
 * Every message, whatever its code, sends the overlay's task to the back.
 */
package com.evvezo.kidsworld.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that sends the application to the background.
 *
 */
final class OverlayHandler extends Handler
{
    final PhonecallOverlayActivity activity;

    OverlayHandler(PhonecallOverlayActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        // Passing true moves the task back even when this activity is not the task's root.
        activity.moveTaskToBack(true);
    }
}
