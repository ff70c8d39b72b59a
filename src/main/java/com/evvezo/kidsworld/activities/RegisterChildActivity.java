/*
 * Collects a child's name, date of birth, gender and picture during registration or from settings.
 * The Proceed button checks that the name is not empty, then shows a non-cancelable yes/no dialog
 * with the name and date of birth, handled by separate listener classes. registerChild builds a
 * ChildProfile from the form, stores it, gives it default content, sends it to the API client, and
 * closes the screen when opened from settings. The submitting flag blocks repeated taps and is
 * reset on resume or when validation fails.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.fragments.ProfilePictureSource;
import com.evvezo.kidsworld.listeners.UpdateHandler;
import com.evvezo.kidsworld.model.ChildProfile;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RegisterChildActivity extends ProfilePictureActivity implements ProfilePictureSource {

	EditText nameField;
	DatePicker dobPicker;
	RadioGroup genderGroup;
	final String tag=getClass().getSimpleName();
	private final int sourceType=1;
	/**
	 * Prevents a second tap on Proceed from starting another submission; reset in onResume and
	 * when the name is invalid.
	 */
	protected boolean submitting=false;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * True between onPause and onResume.
	 */
	boolean paused=false;
	boolean confirming=false;
	/**
     * Handler for all asynchronous operations
     */
    protected Handler handler = new RegisterChildHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Dismisses a non-secure keyguard so the form can be used right away.
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.add_child_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
		nameField=(EditText) findViewById(R.id.addEddyPaddyRegScreenEditTextNameOfChild);
		dobPicker=(DatePicker) findViewById(R.id.child_dob_picker);
		genderGroup=(RadioGroup) findViewById(R.id.genderRadioGroup);
		genderGroup.setOnCheckedChangeListener(new RegisterCheckListener(this));
		DatePicker dob=(DatePicker) findViewById(R.id.child_dob_picker);
		// Blocking descendant focus stops the picker's text fields from opening the keyboard.
		dob.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS); //keeps the keyboard from opening on the picker
		Calendar calendar=Calendar.getInstance();
		// Presets the picker to four years before the current year; month index 6 is the seventh
		// month because picker months are zero-based.
		dob.updateDate(calendar.get(Calendar.YEAR)-4,6,16);
		AppUtils.applyTheme(this, R.color.reg_add_child_grad_start, R.color.reg_add_child_grad_end);
	}
	
	@Override
	protected final void onPictureSelected(String picturePath)
	{
		getProfilePictureFragment().refreshPicture();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused=false;
		submitting=false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}
	
	protected final void showProfileSelector()
	{
		ChimaApplication.getInstance().navigateNext(this);
	}
	
	protected final void registerChild()
	{
		String nameString=nameField.getText().toString().trim();
		DatePicker dobPicker=this.dobPicker;
		// The stored date is day-month-year with two-digit day and month; the picker's zero-based
		// month gets +1, so day 5 and month index 2 become "05-03-" followed by the year.
		int day=dobPicker.getDayOfMonth();
		int month=dobPicker.getMonth()+1;
		int year=dobPicker.getYear();
		String dobString=String.format("%02d", day)+"-"+String.format("%02d", month)+"-"+String.valueOf(year);
		boolean male=this.isMaleSelected();
		DataStore dao=DataStore.getInstance();
		String picturePath=this.getAvatarPath();
		ChildProfile profile=new ChildProfile(1,nameString,picturePath,dobString,male, 60, 30, 30, 0x800005A0);
		// The id returned by the insert is used both for the default content and for the "add"
		// message to the API client.
		int profileId=dao.insertProfile(profile);
		// Initialize schedule by default.
		AppUtils.assignProfileContent(profileId,profile);
		ChimaApplication.getInstance().getApiClient().sendProfile(profileId, "add", new UpdateHandler(null));
		// When started from settings the screen closes here; otherwise it stays open.
		if(this.isLaunchedBySettings())
			this.finish();
	}

	@Override
	public final boolean isMale()
	{
		// Null-safe so the picture source can ask for the gender before onCreate has found the
		// radio group.
		if(genderGroup==null)
			return false;
		int whichGender=genderGroup.getCheckedRadioButtonId();
		return(whichGender==R.id.maleRadioButton);
	}
	
	@Override
	public final String getAvatarPath()
	{
		return picturePath;
	}
	
	@Override
    public void onBackPressed(){
		// Sets the inherited pickerIdle flag to false before leaving.
		pickerIdle=false;
		if(this.isLaunchedBySettings())
			super.onBackPressed();
		else
			ChimaApplication.getInstance().navigateBack(this);
    }

	private boolean isMaleSelected() {
		return (this.genderGroup.getCheckedRadioButtonId()==R.id.maleRadioButton);
	}

	private boolean isLaunchedBySettings() {
		// Only the presence of the extra matters; its value is never read.
		return getIntent() != null && getIntent().hasExtra("LAUNCHED_BY_SETTINGS");
	}
	
	// Handles the help and proceed buttons
	public void onClick(View v){
		switch(v.getId()) {
		case R.id.help_button:
			MessageDialog helpDialog=new MessageDialog(this);
			helpDialog.setMessageHtml(this.getString(R.string.register_child_help));
			helpDialog.show();
			break;
		case R.id.Proceed:
			// Cancel form submit auto-repetition
			if(submitting) {
				return;
			}
			submitting=true;
			confirming=true;
			boolean nameOk=false;
			String nameString=nameField.getText().toString().trim();
			if(nameString.isEmpty())
			{
				nameField.setError(getString(R.string.empty_field));
				nameField.requestFocus();
			
			}
			else
			{
				nameField.setError(null);
				nameOk=true;
			}

			// On an empty name the flag is released so the user can try again, and the keyboard is
			// hidden so the error is visible.
			if(!nameOk) {
				submitting=false;
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			}
			
			// Ask the user to confirm the name and date of birth
			DatePicker dobPicker=(DatePicker) findViewById(R.id.child_dob_picker);
			// GregorianCalendar takes the same zero-based month as the picker, so no +1 is needed
			// here, unlike in registerChild.
			GregorianCalendar gcdate =new GregorianCalendar(dobPicker.getYear(), 
				   dobPicker.getMonth(), dobPicker.getDayOfMonth());
			// Uses the device locale's default date style for the confirmation text.
			DateFormat df=DateFormat.getDateInstance();
			String dobDate=df.format(gcdate.getTime());
			String msg=this.getString(R.string.date_of_birth_confirmation_dialog, this.nameField.getText().toString(),dobDate);
			final MessageDialog alert= new MessageDialog(this);
			alert.setMessage(msg);
			// Not cancelable, so the dialog closes only through its yes or no button.
			alert.setCancelable(false);
			alert.setPositiveButton(getResources().getString(R.string.yes), new DialogCancelListener(this,alert));
			alert.setNegativeButton(getResources().getString(R.string.no), new CancelRegisterChildListener(this, alert));
			alert.setOnDismissListener(new RegisterChildDismissListener(this));
			alert.show();
			break;
		default:
			break;
		}
	}
}
