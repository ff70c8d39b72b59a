/*
 * Collects a parent's name, email, password and gender, checks them, and sends a registration
 * request through the application's API client, with RegisterParentCallback handling the reply.
 * onClick runs the checks in field order, marks each bad field with an error and focuses the first
 * one. It uses the submitting flag to ignore repeated taps until the checks fail or onResume
 * resets it. Without a network connection it shows a RegistrationChoiceDialog instead, whose
 * listener methods lead to system settings or the offline registration screen. Name and email are
 * kept as a draft in the activity's private preferences across pauses, passwords only in the saved
 * instance state, and the draft is cleared once registration succeeds.
 */
package com.evvezo.kidsworld.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.NavigationAction;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.RegistrationChoiceDialog;
import com.evvezo.kidsworld.dialogs.RegistrationChoiceListener;
import com.evvezo.kidsworld.fragments.ProfilePictureSource;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.common.PasswordMatchWatcher;

/**
 * account creation pane
 */
public class RegisterParentActivity extends ProfilePictureActivity implements
		RegistrationChoiceListener, ProfilePictureSource
{
	EditText nameField, emailField, passwordField, confirmPasswordField;
	CheckBox termsCheckBox;
	RadioGroup genderGroup;
	ProgressDialog progressDialog;
	/**
	 * stopped is true between onStop and onStart; submitting is true while a registration tap is
	 * being handled and is reset when the checks fail or the screen resumes.
	 */
	boolean stopped = false, submitting = false;
	final String className = this.getClass().getSimpleName();

	/**
	 * The message cannot be cancelled, so its single OK button, wired to
	 * CancelParentDialogListener, is the only way to dismiss it.
	 */
	final void showMessageDialog(final String message)
	{
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.button_ok), new CancelParentDialogListener(this, dialog));
		dialog.show();
	}

	@Override
	protected final void onPictureSelected(String path)
	{
		getProfilePictureFragment().refreshPicture();
	}

	protected final void hideProgress()
	{
		// progressDialog is only assigned when a registration request is sent, so this must be
		// called after that point.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	protected final void onRegistrationSucceeded()
	{
		// pickerIdle is cleared before every navigation away from this screen, here as in the
		// settings, offline, back and login paths.
		pickerIdle = false;
		Toast.makeText(this, getString(R.string.registration_successful),
				Toast.LENGTH_SHORT).show();
		ChimaApplication.getInstance().navigateNext(this);

		// Clearing the draft saved in onPause stops onResume from filling the name and email back
		// in next time.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = prefs.edit();
		editPrefs.clear();
		editPrefs.commit();
	}

	@Override
	public final boolean isMale()
	{
		// Any state other than the male button being checked, including no selection at all,
		// counts as not male.
		return genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton;
	}

	@Override
	public final String getAvatarPath()
	{
		return picturePath;
	}

	@Override
	public final void onStartSettings()
	{
		this.pickerIdle = false;
		startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	@Override
	public final void onRegisterOffline()
	{
		pickerIdle = false;
		ChimaApplication.getInstance().navigate(NavigationAction.REGISTER_OFFLINE, this);
	}

	@Override
	public void onBackPressed()
	{
		pickerIdle = false;
		ChimaApplication.getInstance().navigateBack(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.registerButton:
				if (!submitting)
				{
					submitting = true;
					boolean valid = true, focused = false;
					// When offline, field validation is skipped and the user chooses in the
					// dialog, which reports back through onStartSettings or onRegisterOffline.
					if (!AppUtils.isNetworkConnected(this))
					{
						RegistrationChoiceDialog dialog = new RegistrationChoiceDialog(this, this);
						dialog.show();
						break;
					}

					// Each check below sets valid to false on failure, and focused lets only the
					// first failing field take focus; for example an empty name and a bad email
					// leave focus on the name.
					if (nameField.getText().toString().isEmpty())
					{
						valid = false;
						focused = true;
						nameField.setError(getString(R.string.empty_field));
						nameField.requestFocus();
					}
					else
					{
						nameField.setError(null);
					}

					if (emailField.getText().toString().isEmpty())
					{
						valid = false;
						emailField.setError(getString(R.string.empty_field));
						if (!focused)
						{
							focused = true;
							emailField.requestFocus();
						}
					}
					else
					{
						emailField.setError(null);
					}

					// This runs after the empty check, so if isValidEmail rejects an empty email,
					// the newsletter message replaces the empty-field message.
					if (!AppUtils.isValidEmail(emailField))
					{
						valid = false;
						emailField.setError(getString(R.string.emailRequiredForNewsletterSubscription));
						if (!focused)
						{
							focused = true;
							emailField.requestFocus();
						}
					}
					else
					{
						emailField.setError(null);
					}
					// Trimmed copy used only for the length rule below; the match check and the
					// request use the untrimmed text.
					String pwd = passwordField.getText().toString().trim();

					if (!passwordField.getText().toString().isEmpty()
							&& !confirmPasswordField.getText().toString()
									.isEmpty())
					{
						passwordField.setError(null);
					}
					else
					{
						valid = false;
						passwordField.setError(getString(R.string.empty_field));
						if (!focused)
						{
							focused = true;
							passwordField.requestFocus();
						}
					}
					if (!passwordField
							.getText()
							.toString()
							.equals(confirmPasswordField.getText().toString()))
					{
						valid = false;
						passwordField.setError(getString(R.string.password_mismatch));
						confirmPasswordField
								.setError(getString(R.string.password_mismatch));
						if (!focused)
						{
							passwordField.requestFocus();
						}
					}
					else if (!passwordField.getText().toString().isEmpty())
					{
						passwordField.setError(null);
						confirmPasswordField.setError(null);
					}
					// Applied last, so a too-short password shows this message over any earlier
					// password error; "abc" (3 characters) fails, "abcd" passes.
					if (TextUtils.isEmpty(pwd) || pwd.length() < 4)
					{
						valid = false;
						passwordField.setError(getString(R.string.inadequate_password));
					}
					// An unchecked box always blocks submission, but the dialog appears only when
					// every other check passed, so field errors are shown first.
					if (!termsCheckBox.isChecked())
					{
						// only ask for the terms once everything else is filled in correctly
						if (valid)
						{
							showMessageDialog(getString(R.string.agreeToTermsAndConditionsCheckboxText));
						}
						valid = false;
					}
					if (valid)
					{
						final String name = nameField.getText().toString();
						final String address = emailField.getText().toString();
						final String password = passwordField.getText().toString();
						final String deviceId = CommonInformation.instance.getOrCreateDeviceId();
						// The name is split on single whitespace characters: "Ana Lopez Diaz"
						// gives first name "Ana" and last name "Lopez", while a single word gives
						// a last name of one space.
						final String[] nameInfo = name.split("\\s");
						final String firstName = nameInfo[0];
						final String lastName = nameInfo.length > 1 ? nameInfo[1]
								: " ";

						// Indeterminate progress dialog with the dim effect removed; it is closed
						// through hideProgress.
						progressDialog = ProgressDialog.show(this, "",
								getString(R.string.sendFormDataToServer), true);
						progressDialog.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						// The email address is passed in both the first and fourth argument
						// positions; the callback also receives the email and the full name.
						ChimaApplication.getInstance().getApiClient().register(address, firstName, lastName, address, "", password, deviceId, new RegisterParentCallback(this, address, name));
						AppUtils.hideKeyboard(getBaseContext(), v);
					}
					else
					{
						submitting = false;
					}
				}
				break;
			case R.id.help_button:
				MessageDialog dialog = new MessageDialog(this);
				dialog.setMessageHtml(getString(R.string.register_parent_help));
				dialog.show();
				break;
			case R.id.textViewAlreadyRegistered:
				pickerIdle = false;
				ChimaApplication.getInstance().navigate(NavigationAction.LOGIN_EXISTING, this);
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_create_new_account_layout);

		nameField = (EditText) findViewById(R.id.nameEditText);
		emailField = (EditText) findViewById(R.id.emailEditText);
		passwordField = (EditText) findViewById(R.id.passwordEditText);
		confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordEditText);
		termsCheckBox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
		genderGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);

		new PasswordMatchWatcher(this, passwordField, confirmPasswordField);
		AppUtils.applyTheme(this, R.color.reg_add_acc_grad_start,
				R.color.reg_add_acc_grad_end);

		TextView alreadyRegister = (TextView) findViewById(R.id.textViewAlreadyRegistered);
		alreadyRegister.setText(Html.fromHtml("<u>"
				+ getString(R.string.already_registered) + "</u>"));
		alreadyRegister
				.setTypeface(AppUtils.loadNillandFont(this));
		termsCheckBox = (CheckBox) findViewById(R.id.terms_and_conditions_checkbox);
		String termsHtml = getString(R.string.agree_to) + " <a href=\""
				+ getString(R.string.termsAndConditionsLink) + "\"><u>"
				+ getString(R.string.terms_and_conditions) + "</u></a>";
		termsCheckBox.setText(Html.fromHtml(termsHtml));
		termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

		genderGroup.setOnCheckedChangeListener(new ParentRadioListener(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved on every pause so a partly filled form survives leaving the screen; passwords are
		// not written here and go only into the instance state.
		String regExName = nameField.getText().toString();
		String regExEmailAddress = emailField.getText().toString();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editPrefs = prefs.edit();
		editPrefs.putString("pref_name", regExName);
		editPrefs.putString("pref_email", regExEmailAddress);
		editPrefs.commit();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState)
	{
		// This runs after onCreate has looked up the fields, so both password fields are ready to
		// take the values saved in onSaveInstanceState.
		super.onRestoreInstanceState(inState);

		passwordField.setText(inState.getString("icicle_password"));
		confirmPasswordField
				.setText(inState.getString("icicle_retyped_password"));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		submitting = false;
		AppUtils.applyTheme(this, R.color.reg_add_acc_grad_start,
				R.color.reg_add_acc_grad_end);

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Saved values fill only empty fields, so text restored by the system or typed earlier is
		// not overwritten; a missing key yields null, which leaves the field empty.
		if (nameField.getText().toString().isEmpty())
		{
			nameField.setText(prefs.getString("pref_name", null));
		}
		if (emailField.getText().toString().isEmpty())
		{
			emailField.setText(prefs.getString("pref_email", null));
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString("icicle_password", passwordField.getText()
				.toString());
		outState.putString("icicle_retyped_password", confirmPasswordField
				.getText().toString());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopped = true;
	}
}
