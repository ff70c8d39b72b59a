package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;

/**
 * this is used to display the registration screen inside which is displayed with fields
 * for registering with the application offline.
 */
public class RegisterOfflineActivity extends Activity implements
		View.OnClickListener
{
	final String className = this.getClass().getSimpleName();
	/**
	 * submitting blocks repeated taps on continue while one is being handled. remindOnStop is
	 * handed to showReminder in onStop and is cleared whenever this screen is left on purpose.
	 */
	protected boolean submitting = false, remindOnStop = true;
	CheckBox termsCheckBox;
	EditText firstCode, secondCode, thirdCode;

	@Override
	public void onBackPressed()
	{
		// Leaving by back is deliberate, so onStop must not pass true to showReminder.
		remindOnStop = false;
		ChimaApplication.getInstance().navigateBack(this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_offline_layout);

		final EditText firstText = (EditText) findViewById(R.id.code_01);
		final EditText secondText = (EditText) findViewById(R.id.code_02);
		final EditText thirdText = (EditText) findViewById(R.id.code_03);

		// Each code box gets its own watcher, and the first two are also given the box that
		// follows them.
		firstText.addTextChangedListener(new OfflineCodeWatcher(this, firstText, secondText));

		secondText.addTextChangedListener(new OfflineCodeFocusWatcher(
				this, secondText, thirdText));

		thirdText.addTextChangedListener(new OfflineCodeErrorWatcher(this, thirdText));

		firstCode = (EditText) findViewById(R.id.code_01);
		secondCode = (EditText) findViewById(R.id.code_02);
		thirdCode = (EditText) findViewById(R.id.code_03);
		
		TextView registrationMessage = (TextView) findViewById(R.id.textView1);
		// The message strings hold HTML and a format slot, filled here with the register URL and
		// the device id.
		registrationMessage.setText(Html.fromHtml(getResources().getString(R.string.registration_offline_message_line1, getString(R.string.website_register_url))));
		
		TextView deviceIdMessage = (TextView) findViewById(R.id.textView4);
		deviceIdMessage.setText(Html.fromHtml(getResources().getString(R.string.registration_offline_message_line_device_id, CommonInformation.instance.getOrCreateDeviceId())));
		
		termsCheckBox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
		termsCheckBox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
		// Built as HTML so only the terms words become a link. LinkMovementMethod below is what
		// makes that link respond to taps.
		String termsHtml = getString(R.string.agree_to) + "<font color=\"white\"> <a href=\"" + getString(R.string.termsAndConditionsLink) + "\"><u>" + getString(R.string.terms_and_conditions) + "</u></a></font>";
		termsCheckBox.setText(Html.fromHtml(termsHtml));
		termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Method is called on the verification of the content of the offline
	 * registration fields to try to see if matches the code requirements.
	 */
	final boolean validateCodes()
	{
		boolean result = false;
		final String code01Value = firstCode.getText().toString();
		final String code02Value = secondCode.getText().toString();
		final String code03Value = thirdCode.getText().toString();

		// All three boxes share one error. It is set on each box on failure and cleared with null
		// on success.
		if (AppUtils.matchesStoredDate(code01Value, code02Value, code03Value))
		{
			showError(null);
			AppUtils.hideKeyboard(this, firstCode);
			result = true;
		}
		else
		{
			showError(getString(R.string.invalid_code));
		}

		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared on every return to this screen so continue works again, even after a submit that
		// left it set.
		submitting = false;
		AppUtils.applyTheme(this, R.color.reg_offline_grad_start,
				R.color.reg_offline_grad_end);
	}

	public final boolean isCodeComplete()
	{
		// Complete means exactly three characters in each box, nine in all. A box with more or
		// fewer than three fails.
		return firstCode.getText().toString().length() == 3
				&& secondCode.getText().toString().length() == 3
				&& thirdCode.getText().toString().length() == 3;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AppUtils.showReminder(this, remindOnStop);
	}

	private void showError(String message)
	{
		this.firstCode.setError(message);
		this.secondCode.setError(message);
		this.thirdCode.setError(message);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.register_offline_button_continue:
				// Guards against double taps. Every path that stays on this screen sets submitting
				// back to false.
				if (!submitting)
				{
					submitting = true;
					if (!validateCodes())
					{
						submitting = false;
					}
					else if (termsCheckBox.isChecked())
					{
						// Codes are checked before the terms box, so the terms dialog only appears
						// for a valid code. remindOnStop is cleared before navigating so onStop
						// sees a deliberate exit.
						remindOnStop = false;
						// A local parent profile with a pattern lock type is stored before
						// navigateNext, so the next screen finds it in the DataStore.
						ParentProfile profile = new ParentProfile(1, "", "Parent", "", "bd8218af1fd8b27edb2fc1aeef26e2063ffb539aede1659361a2748db78da68434ba558f7ec41d6d9c7dc8e2f1d13827d7491a3901b428f7c4689a891b7491c5", "", LockType.TYPE_PATTERN, false);
						DataStore.getInstance().insertProfile(profile);
						ChimaApplication.getInstance().navigateNext(this);
					}
					else if (!termsCheckBox.isChecked())
					{
						String message = getString(R.string.agreeToTermsAndConditionsCheckboxText);
						MessageDialog dialog = new MessageDialog(this);
						dialog.setMessage(message);
						dialog.setCancelable(false);
						dialog.setPositiveButton(getString(R.string.button_ok), new CancelOfflineDialogListener(this, dialog));
						dialog.show();
						submitting = false;
					}
				}
				break;
		}
	}
}
