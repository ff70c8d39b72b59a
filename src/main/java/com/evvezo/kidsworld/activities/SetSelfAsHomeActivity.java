/*
 * Screen that asks the user to make this app the device's home launcher. onCreate paints a
 * mirrored gradient background and picks an instruction image by Android version. The set-home
 * button flips the enabled state of two home alias components, then starts a HOME intent.
 * remindOnStop is cleared on each deliberate exit and passed to AppUtils.showReminder from onStop,
 * and onResume stops ChimaHeartService whenever the screen comes back.
 */
package com.evvezo.kidsworld.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.preinstall.ColorInterpolator;
import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.services.ChimaHeartService;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;

public class SetSelfAsHomeActivity extends Activity implements
		View.OnClickListener
{
	protected boolean remindOnStop = true;
	final String className = this.getClass().getSimpleName();
	private final int minSdkVersion = Build.VERSION_CODES.KITKAT;

	@Override
	public void onBackPressed()
	{
		remindOnStop = false;
		ChimaApplication.getInstance().navigateBack(this);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_as_home);

				((Button) findViewById(R.id.setchildmodehome))
						.setOnClickListener(this);

		int gradStart = getResources().getColor(
				R.color.reg_set_home_grad_start);
		int gradEnd = getResources().getColor(R.color.reg_set_home_grad_end);

		// Forcing full alpha first makes the later 0x99 masks give every stop the same alpha of
		// 0x99, whatever alpha the resources held.
		gradStart |= 0xFF000000;
		gradEnd |= 0xFF000000;

		new ColorInterpolator();
		// Intermediate stops at 30% and 80% of the way from the start colour to the end colour;
		// the result comes back boxed and is unboxed here.
		int gradC1 = ((Integer) ColorInterpolator
				.interpolateColor(0.3f, gradStart, gradEnd)).intValue();
		gradC1 |= 0xFF000000;
		int gradC2 = ((Integer) ColorInterpolator
				.interpolateColor(0.8f, gradStart, gradEnd)).intValue();
		gradC2 |= 0xFF000000;
		gradStart &= 0x99FFFFFF;
		gradEnd &= 0x99FFFFFF;
		gradC1 &= 0x99FFFFFF;
		gradC2 &= 0x99FFFFFF;

		/* Create an Array of values for Gradient */
		int[] colors = new int[] { gradStart, gradC1, gradC2, gradEnd, gradC2, gradC1, gradStart};

		// The seven stops rise through start, 30%, 80% and end, then fall back in reverse, so the
		// gradient is symmetric left to right with the end colour in the middle.
		android.graphics.drawable.GradientDrawable layer0 = new android.graphics.drawable.GradientDrawable(
				android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,
				colors);

		final View formPane = findViewById(R.id.form_pane);
		if (formPane != null)
		{
			formPane.setBackgroundDrawable(layer0);
		}

		final TextView accountSubtitleTextView = (TextView) findViewById(R.id.account_subtitle_text);
		if (accountSubtitleTextView != null)
		{
			accountSubtitleTextView.setTypeface(AppUtils
					.loadTusjFont(this));
		}

		String description = getResources().getString(
				R.string.set_as_home_explanation);
		TextView descriptionView = (TextView) findViewById(R.id.descriptionListView);
		descriptionView.setText(description);
		ChimaApplication.getInstance().setProfile(0);

		int imageRes;

		int sdkVersion = Build.VERSION.SDK_INT;

		// The newest match wins: KitKat and later use the kk image, Jelly Bean up to KitKat the jb
		// image, and anything older the ics image.
		if (sdkVersion >= Build.VERSION_CODES.KITKAT)
		{
			imageRes = R.drawable.set_home_kk;
		}
		else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN)
		{
			imageRes = R.drawable.set_home_jb;
		}
		else
		{
			imageRes = R.drawable.set_home_ics;
		}

		ImageView iv =  (ImageView) findViewById(R.id.setAsHomeImage);
		iv.setImageResource(imageRes);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onStop()
	{
		super.onStop();
		// isChangingConfigurations exists only from Honeycomb, hence the version check; skipping
		// configuration changes keeps a rotation from triggering the reminder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
				!isChangingConfigurations())
		{
			AppUtils.showReminder(this, remindOnStop);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.help_button:
				MessageDialog dialog = new MessageDialog(this);
				dialog.setMessageHtml(getString(R.string.set_as_home_help));
				dialog.show();
				break;
			case R.id.setchildmodehome:
				// The previous home package is recorded and the aliases are toggled only when the
				// home app is not already in front; the HOME intent is sent in either case.
				if (!AppUtils.isHomeAppForeground())
				{
					CommonInformation.instance
							.setPrevHome(AppUtils.getHomePackage());
					PackageManager pm = this.getPackageManager();
					String pack = getPackageName();
					ComponentName newName1 = new ComponentName(pack, pack + ".HomeAlias1");
					ComponentName newName2 = new ComponentName(pack, pack + ".HomeAlias2");

					// toggle between the two home aliases so the system asks for the home app again
					int first = pm.getComponentEnabledSetting(newName1);
					if (first == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
					{
						first = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
					}
					else
					{
						first = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					}
					
					
					// In PackageManager, ENABLED is 1 and DISABLED is 2, so 3 minus one state
					// gives the other: alias 1 enabled means alias 2 disabled, and the reverse. An
					// alias in its default state counts as not disabled, so alias 1 is disabled
					// and alias 2 enabled.
					int second = 3 - first;
					
					pm.setComponentEnabledSetting(newName1, first, PackageManager.DONT_KILL_APP);
					pm.setComponentEnabledSetting(newName2, second, PackageManager.DONT_KILL_APP);
				}
				// Cleared before leaving so that onStop passes false to showReminder for this
				// exit.
				remindOnStop = false;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Intent intent = new Intent(SetSelfAsHomeActivity.this,
				ChimaHeartService.class);
		stopService(intent);
	}
}
