/*
 * First registration screen. Continue moves on when a network is connected; otherwise a choice
 * dialog offers offline registration or system settings. When the user comes back, onRestart
 * checks the network again and moves on by itself once it is connected. onResume enables the
 * button again and warns if the Play Store package is missing.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.NavigationAction;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.RegistrationChoiceDialog;
import com.evvezo.kidsworld.dialogs.RegistrationChoiceListener;

/**
 * First registration screen. remindOnStop goes to showReminder in onStop and is cleared whenever
 * this screen hands off to another registration step or to system settings.
 */
public class WelcomeScreenActivity extends Activity implements View.OnClickListener,
		RegistrationChoiceListener {

	final String className;

	protected boolean remindOnStop;

	//Prevent interactions while we're navigating to another screen, in case of user hitting the button again
	protected boolean clickInProgress;

	public WelcomeScreenActivity() {
		super();
		className = getClass().getSimpleName();
		remindOnStop = true;
		clickInProgress = false;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		ChimaApplication.getInstance().navigateBack(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.continue_button:

			// Set before moving on or showing the dialog; onResume clears it, so repeated taps
			// before then do nothing.
			if (!clickInProgress) {
				clickInProgress = true;

				if (AppUtils.isNetworkConnected(this)) {
					// Moving on is a handoff, so no reminder is shown when this screen stops.
					remindOnStop = false;
					ChimaApplication.getInstance().navigateNext(this);
				} else {
					RegistrationChoiceDialog dialog = new RegistrationChoiceDialog(
							this, this);
					dialog.show();
					dialog.setOnCancelListener(new WelcomeScreenCancelListener(
							this));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_welcome);
		AppUtils.applyTheme(this, R.color.reg_welcome_grad_start,
				R.color.reg_welcome_grad_end, R.drawable.welcome_back,
				Gravity.CENTER);

		//Set up fonts
		TextView subtitle = (TextView) findViewById(R.id.welcome_subtitle_text);
		Typeface tusjFont = AppUtils.loadTusjFont(this);
		subtitle.setTypeface(tusjFont);

		TextView mainMessage = (TextView) findViewById(R.id.welcome_main_message);
		mainMessage.setText(Html.fromHtml(getString(R.string.welcome_screen_message)));
		Typeface nillandFont = AppUtils.loadNillandFont(this);
		mainMessage.setTypeface(nillandFont);
	}

	@Override
	public final void onRegisterOffline() {
		remindOnStop = false;
		ChimaApplication.getInstance().navigate(NavigationAction.REGISTER_OFFLINE, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here, so after coming back to this screen the continue button works again.
		clickInProgress = false;

		//Warn if Google Play Store is not installed
		if (!isPlayStoreInstalled()) {
			MessageDialog dialog = new MessageDialog(this);
			dialog.showSupportMessage(getString(R.string.play_store_not_installed));
			dialog.show();
		}
	}

	@Override
	public final void onStartSettings() {
		remindOnStop = false;
		Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(settingsIntent);
	}

	@Override
	protected void onRestart() {
		// Runs when the screen comes back after being stopped, for example on return from system
		// settings.
		super.onRestart();

		//Continue registration if the network is connected now
		remindOnStop = true;

		// remindOnStop was just set to true; it is cleared only when registration continues.
		if (AppUtils.isNetworkConnected(this)) {
			remindOnStop = false;
			ChimaApplication.getInstance().navigateNext(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.showReminder(this, remindOnStop);
	}

	/**
	 * Looks up the Play Store package by name; NameNotFoundException means it is missing, which
	 * makes onResume show the warning dialog.
	 */
	private boolean isPlayStoreInstalled() {

		boolean isPlayStoreInstalled;

		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);

			isPlayStoreInstalled = info != null;

		} catch (PackageManager.NameNotFoundException e) {

			isPlayStoreInstalled = false;
			e.printStackTrace();
		}

		return isPlayStoreInstalled;
	}
}
