/*
 * Plays a YouTube video whose url comes from the launching intent's url extra. onCreate starts
 * player setup; on success the player is stored and given the state and fullscreen listeners and,
 * unless it was restored, loads the video. A click asks the player for the opposite fullscreen
 * state, and the layout changes only when the player reports back. onPause finishes the screen on
 * every pause and, unless the pause follows a back press, opens the launcher.
 */
package com.evvezo.kidsworld.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.Mood;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoPlayerActivity extends YouTubeBaseActivity implements View.OnClickListener,
		YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {

	YouTubePlayer player;
	private YouTubePlayerView playerView;
	private boolean fullscreen;
	private YouTubePlayerStateListener playerListener;
	/**
	 * Set by onBackPressed and reset in onResume, so only a pause caused by back skips opening the
	 * launcher.
	 */
	protected boolean exitingByBack = false;

	//Drops the reference to the player
	static YouTubePlayer clearPlayer(VideoPlayerActivity activity) {
		activity.player = null;
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitingByBack = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result for request code 1 starts player setup again; the result code is not checked.
		if (requestCode == 1) {
			playerView.initialize("YOUR_YOUTUBE_API_KEY",
					this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_player);

		playerView = (YouTubePlayerView) findViewById(R.id.player);
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
		playerListener = new YouTubePlayerStateListener(this);

		// Starts as fullscreen, so the first layout pass stretches the player to fill its parent.
		fullscreen = true;
		updatePlayerLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!exitingByBack) {
			AppUtils.openLauncher(this);
		}

		// Because every pause finishes the screen, the video never resumes after going to the
		// background.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		exitingByBack = false;
	}

	@Override
	public void onClick(View v) {
		// Asks for the opposite state; the fullscreen field changes only when onFullscreen is called
		// back.
		player.setFullscreen(!fullscreen);
	}

	@Override
	public final void onFullscreen(boolean isFullscreen) {
		fullscreen = isFullscreen;
		updatePlayerLayout();
	}

	@Override
	public final void onInitializationFailure(YouTubeInitializationResult result) {

		// A recoverable error gets a cancelable dialog whose cancel is handled by
		// VideoPlayerCancelListener; any other error only shows a toast with the result, and the
		// screen stays open.
		if (result.isUserRecoverableError()) {
			MessageDialog dialog = new MessageDialog(this, Mood.DISAPPOINTED);
			dialog.setMessage(getString(R.string.recoverable_error_player));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new VideoPlayerCancelListener(this));
			dialog.show();
		} else {

			String message = String.format(
					getString(R.string.error_player), result.toString());
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onInitializationSuccess(YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		player.setPlayerStateChangeListener(playerListener);
		player.setOnFullscreenListener(this);

		if (!wasRestored) {
			Intent intent = getIntent();
			String url = null;

			// Without a url extra, loadVideo is called with null.
			if (intent != null && intent.hasExtra("url")) {
				url = intent.getStringExtra("url");
			}

			player.loadVideo(url);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updatePlayerLayout();
	}

	/**
	 * Only fullscreen changes the layout params; otherwise they are left as they were.
	 */
	private void updatePlayerLayout() {

		LinearLayout.LayoutParams playerLayout = (LinearLayout.LayoutParams) playerView
				.getLayoutParams();

		if (fullscreen) {
			playerLayout.width = LinearLayout.LayoutParams.MATCH_PARENT;
			playerLayout.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
	}

	static final String TAG = VideoPlayerActivity.class.getSimpleName();
}
