package com.evvezo.kidsworld.activities;

import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Listens to changes in the time pickers. Upon any such change validation of the time range is performed and if it is invalid 
 * an error message is displayed.
 *
 */
final class TimeChangedListener implements android.widget.TimePicker.OnTimeChangedListener
{
    final EditTimersActivity activity;

    TimeChangedListener(EditTimersActivity editTimersActivity)
    {
        activity = editTimersActivity;
    }

    /**
     * The new hour and minute are ignored; validity is read back from the activity. 8 hides the
     * error (GONE), 0 shows it (VISIBLE).
     */
    public final void onTimeChanged(TimePicker timepicker, int i, int j)
    {
        boolean flag = activity.isTimeRangeValid();
        TextView textview = activity.timeRangeErrorView;
        byte byte0;
        if(flag)
            byte0 = 8;
        else
            byte0 = 0;
        textview.setVisibility(byte0);
    }
}
