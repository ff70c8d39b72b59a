/*
 * Greets a child on their birthday: shows the name in blue for a boy or pink for a girl, and plays
 * the birthday song. When the song ends or Back is pressed, finishWish passes the profile number
 * to setProfileAndLaunch and closes this screen. onPause also releases the player and finishes, so
 * the screen does not stay behind another one.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.ChildProfile;

public class BirthdayWish extends Activity implements MediaPlayer.OnCompletionListener {

	private MediaPlayer player;
	private final String logTag = getClass().getSimpleName();
	private int defaultProfileNumber = 0;

	private int getProfileNumber() {
		return getIntent().getIntExtra("profile_number",
				defaultProfileNumber);
	}

	private void finishWish() {
		ChimaApplication.getInstance()
				.setProfileAndLaunch(getProfileNumber(), this, true);
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWish();
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		finishWish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			int profileId = getProfileNumber();
			setContentView(R.layout.brithday_wish_layout);
			// Without a "profile_number" extra the id equals the default 0, so no name is shown
			// and no song plays. Only Back then leaves the screen.
			if (profileId != defaultProfileNumber) {
				ChildProfile profile = (ChildProfile) DataStore.getInstance().getProfile(getProfileNumber());
				String name = profile.getName();
				boolean isMale = profile.isMale();
				int cuteBlue = getResources().getColor(
						com.evvezo.kidsworld.R.color.eddypaddyblue);
				int cutePink = getResources().getColor(
						com.evvezo.kidsworld.R.color.eddypaddypink);

				TextView text = (TextView) findViewById(R.id.childNameTextView);
				text.setText(name);
				if (isMale) {
					text.setTextColor(cuteBlue);
				} else {
					text.setTextColor(cutePink);
				}
				player = MediaPlayer.create(this, R.raw.happy_birthday);
				player.setOnCompletionListener(this);
				player.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			// The listener is removed before stopping, so a released player cannot call finishWish
			// again.
			player.setOnCompletionListener(null);
			player.stop();
			player.release();
		}
		finish();
	}

}
