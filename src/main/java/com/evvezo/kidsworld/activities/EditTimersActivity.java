/*
 * Lets a parent edit one child profile's daily time limit per category and an optional daily time
 * window. onCreate loads the ChildProfile named by the "userId" extra and fills the fields;
 * without that profile it sets no layout at all. onCheckChanged enables or disables the window
 * controls together with an overlay. onPause saves only when the window start is before its end.
 * It then writes the limits and the window to DataStore, resets daily limits and refreshes the
 * signed-in profile. An invalid window shows an error toast and saves nothing.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.modes.AppTimeManager;

public class EditTimersActivity extends android.support.v4.app.FragmentActivity implements ProfilePictureHost
{

	EditText educationTimerEdit;
	EditText creativityTimerEdit;
	EditText entertainmentTimerEdit;
	TimePicker rangeFromPicker, rangeToPicker;
	RadioGroup timeRangeGroup;
	TextView timeRangeErrorView;

	/**
	 * Window shown when the profile has no restriction: 00:00 to 12:00.
	 */
	private final int defaultFromHour = 0, defaultToHour = 12, defaultFromMinute = 0, defaultToMinute = 0;

	@Override
	public final int getDefaultPictureRes()
	{
		return R.drawable.app_selector_avatar_area;
	}

	@Override
	public final int getProfileId()
	{
		// Returns -1 when the extra is absent.
		return getIntent().getIntExtra("userId", -1);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.settings_help:
			MessageDialog msgDlg = new MessageDialog(this);
			msgDlg.setMessageHtml(getString(R.string.change_timers_help_text));
			// show the dialog
			msgDlg.show();
			break;
		case R.id.disabled_overlay:
			MessageDialog alert = new MessageDialog(this);
			alert.setMessage(getString(R.string.timers_disabled_message));
			alert.show();
			break;
		}
	}

	// checks both hour and minute values
	protected final boolean isTimeRangeValid()
	{
		// Compares minutes since midnight. For example, 8:30 is 510 and 12:00 is 720, so that
		// range is valid. Equal times, or a window that crosses midnight, are rejected.
		int fromVal = rangeFromPicker.getCurrentHour() * 60 + rangeFromPicker.getCurrentMinute();
		int toVal = rangeToPicker.getCurrentHour() * 60 + rangeToPicker.getCurrentMinute();
		return fromVal < toVal;
	}

	public void onCheckBoxClicked(View view)
	{
		// no changes are made here
		boolean isChecked = ((CheckBox) view).isChecked();

		int id = view.getId();
	}

	public void onCheckChanged(View view)
	{
		boolean checked = ((CheckBox) view).isChecked();

		// NOT checked = show disabled overlay on everything
		ImageButton disabledOverlay = (ImageButton) findViewById(R.id.disabled_overlay);
		// The overlay covers the controls while the box is unchecked. Tapping it reaches onClick,
		// which shows timers_disabled_message.
		disabledOverlay.setVisibility(checked ? View.GONE : View.VISIBLE);

		rangeFromPicker.setEnabled(checked);
		rangeToPicker.setEnabled(checked);
		// Every child of the group is cast to RadioButton, so the group must contain only radio
		// buttons.
		for (int index = 0; index < timeRangeGroup.getChildCount(); index++)
		{
			RadioButton button = (RadioButton) timeRangeGroup.getChildAt(index);
			button.setEnabled(checked);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Each early return leaves the content view unset and the pickers null, and onPause checks
		// for that.
		if (getIntent() == null || !getIntent().hasExtra("userId"))
		{
			return;
		}

		int userId = getIntent().getIntExtra("userId", -1);
		if(userId == -1)
			return;
		
		ChildProfile current = (ChildProfile) DataStore.getInstance().getProfile(userId);
		
		if( current==null)
			return;
		
		setContentView(R.layout.edit_timers_layout);
		TextView titleView = (TextView) findViewById(R.id.textViewTitle);
		titleView.setText(getString(R.string.timer_title));
		educationTimerEdit = (EditText) findViewById(R.id.educationTimer);
		creativityTimerEdit = (EditText) findViewById(R.id.creativityTimer);
		entertainmentTimerEdit = (EditText) findViewById(R.id.entertainmentTimer);
		rangeFromPicker = (TimePicker) findViewById(R.id.rangeFrom);
		rangeToPicker = (TimePicker) findViewById(R.id.rangeTo);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int minimumWidth = getResources().getDimensionPixelSize(R.dimen.android_timer_width);
		int menuWidth = getResources().getDimensionPixelSize(R.dimen.profile_fragment_image_size);
		// Crowded when the timer's minimum width plus the profile image size exceeds the screen
		// width. Both pickers then switch to 24-hour view.
		boolean crowded = (minimumWidth + menuWidth > width) ? true : false;

		if (crowded)
		{
			rangeFromPicker.setIs24HourView(true);
			rangeToPicker.setIs24HourView(true);
		}

		timeRangeErrorView = (TextView) findViewById(R.id.timeRangeErrorTextView);
		timeRangeGroup = (RadioGroup) findViewById(R.id.timeRangeRadioGroup);

		educationTimerEdit.setText(String.valueOf(current.getMaxEduTime()));
		creativityTimerEdit.setText(String.valueOf(current.getMaxCrTime()));
		entertainmentTimerEdit.setText(String.valueOf(current.getMaxEnTime()));

		CheckBox timeRangeCheck = (CheckBox) findViewById(R.id.rangeSet);
		timeRangeCheck.setText(getString(R.string.timer_range_desc, current.getName()));

		boolean isRestricted = current.hasTimeRestriction();

		RadioButton timeAllowButton = (RadioButton) findViewById(R.id.allowRange);
		RadioButton timeDisallowButton = (RadioButton) findViewById(R.id.disallowRange);
		ImageButton disabledOverlay = (ImageButton) findViewById(R.id.disabled_overlay);

		timeAllowButton.setEnabled(isRestricted);
		timeDisallowButton.setEnabled(isRestricted);
		rangeFromPicker.setEnabled(isRestricted);
		rangeToPicker.setEnabled(isRestricted);
		timeRangeCheck.setChecked(isRestricted);
		disabledOverlay.setVisibility(isRestricted ? View.GONE : View.VISIBLE);

		if (isRestricted == true)
		{
			// The window is stored as minutes since midnight. For example, 510 becomes hour 8 (510
			// / 60) and minute 30 (510 % 60).
			int fromMinutes = current.getWindowStart();
			int toMinutes = current.getWindowEnd();
			rangeFromPicker.setCurrentHour(fromMinutes / 60);
			rangeFromPicker.setCurrentMinute(fromMinutes % 60);
			rangeToPicker.setCurrentHour(toMinutes / 60);
			rangeToPicker.setCurrentMinute(toMinutes % 60);

			// The allow button takes the value of isBlockedWindow, and the disallow button takes
			// its opposite.
			boolean allowed = current.isBlockedWindow();
			timeAllowButton.setChecked(allowed);
			timeDisallowButton.setChecked(allowed == true ? false : true);
		} else
		{
			// just set the defaults
			rangeFromPicker.setCurrentHour(defaultFromHour);
			rangeFromPicker.setCurrentMinute(defaultFromMinute);
			rangeToPicker.setCurrentHour(defaultToHour);
			rangeToPicker.setCurrentMinute(defaultToMinute);
		}

		// One listener instance serves both pickers.
		TimeChangedListener timeListener = new TimeChangedListener(this);
		rangeFromPicker.setOnTimeChangedListener(timeListener);
		rangeToPicker.setOnTimeChangedListener(timeListener);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Without a profile onCreate set no layout, so there is nothing to save.
		if (rangeFromPicker == null)
			return;

		// An invalid range skips every write, including the category limits.
		if (isTimeRangeValid())
		{
			
			ChildProfile current = (ChildProfile) DataStore.getInstance().getProfile(getProfileId());
			
			String educationTimerText = educationTimerEdit.getText().toString();
			String creativityTimerText = creativityTimerEdit.getText().toString();
			String entertainmentTimerText = entertainmentTimerEdit.getText().toString();

			// An empty field counts as 0, and the entered number is multiplied by 60 before
			// storing. For example, "45" is stored as 2700.
			int maxEduTime = Integer.valueOf(educationTimerText.equals("") ? "0" : educationTimerText) * 60;
			int maxCrTime = Integer.valueOf(creativityTimerText.equals("") ? "0" : creativityTimerText) * 60;
			int maxEnTime = Integer.valueOf(entertainmentTimerText.equals("") ? "0" : entertainmentTimerText) * 60;

			// Daily limits are reset after the new maxima are written, so they are recomputed for
			// the same profile.
			DataStore.getInstance().setMaxTimes(getProfileId(), maxEduTime, maxCrTime, maxEnTime);

			// reset the daily limits after the times change
			AppTimeManager.getInstance().resetDailyLimits( current);

			CheckBox timeRangeCheck = (CheckBox) findViewById(R.id.rangeSet);

			int fromHour = rangeFromPicker.getCurrentHour();
			int fromMinute = rangeFromPicker.getCurrentMinute();
			int toHour = rangeToPicker.getCurrentHour();
			int toMinute = rangeToPicker.getCurrentMinute();

			int isBlocked;

			if (timeRangeCheck.isChecked())
			{
				RadioButton timeAllowRadio = (RadioButton) findViewById(R.id.allowRange);
				// With the box checked, the last argument is Integer.MIN_VALUE when allow is
				// selected and 0 otherwise. With it unchecked, Integer.MIN_VALUE + 1440 is passed
				// instead, and the picker times are still written.
				isBlocked = timeAllowRadio.isChecked() ? Integer.MIN_VALUE : 0;
				DataStore.getInstance().updateTimeRange(getProfileId(), fromHour, fromMinute, toHour, toMinute, isBlocked);

			} else // turn off time range restrictions
			{
				DataStore.getInstance().updateTimeRange(getProfileId(), fromHour, fromMinute, toHour, toMinute,
				        Integer.MIN_VALUE + 1440);
			}

			// If the edited profile is the one signed in, setProfile reloads it so that the new
			// limits take effect.
			ChimaApplication appInstance = ChimaApplication.getInstance();

			// if currently signed in, refresh the global
			if (appInstance.getCurrentProfileId() == current.getId())
				appInstance.setProfile(getProfileId());
			
			// save success
			Toast.makeText(this, getString(R.string.settings_change_timers_saved), Toast.LENGTH_LONG).show();
		} else
			// time range error
			Toast.makeText(this, getString(R.string.invalid_time_range), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}

}
