package com.evvezo.kidsworld.activities;

import android.view.View;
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
     * The new hour and minute are ignored; validity is read back from the activity.
     */
    public final void onTimeChanged(TimePicker timepicker, int hourOfDay, int minute)
    {
        boolean valid = activity.isTimeRangeValid();
        TextView textview = activity.timeRangeErrorView;
        int visibility;
        if(valid)
            visibility = View.GONE;
        else
            visibility = View.VISIBLE;
        textview.setVisibility(visibility);
    }
}
