/*
 * A settings screen for adding and removing child profiles, built from two profile list fragments.
 * Picking a profile in the remove list opens a yes/no MessageDialog, and the Yes handler receives
 * that profile's id. The add button starts RegisterChildActivity, and addPending ignores further
 * taps until the next onResume. onResume also reloads both lists and hides the add button once
 * three profiles are listed. A new profile picture comes from the camera or the gallery through
 * startActivityForResult, and the resulting file path is stored as the avatar of the application's
 * current profile.
 */
package com.evvezo.kidsworld.activities;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.Mood;
import com.evvezo.kidsworld.dialogs.ProfilePictureListener;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.evvezo.kidsworld.fragments.SettingsDefaultRightPanel;

import java.io.File;
import java.io.IOException;

public class AddRemoveChildActivity extends FragmentActivity
		implements
			View.OnClickListener,
			ProfilePictureListener, ProfileSelectionListener,
			ProfilePictureHost {

	private final String logTag = getClass().getSimpleName();
	private final String gridPicTag = "AppsGridProfilePic";
	private int childId;
	private final String photoBundleKey = "imagePhoto";
	private boolean awaitingCapture = false;
	/**
	 * The two request codes let onActivityResult tell a camera capture from a gallery pick.
	 */
	private final int captureRequestCode = 92;
	private final int pickRequestCode = 93;
	/**
	 * The value -1 is the platform's Activity.RESULT_OK.
	 */
	private final int resultOk = -1;

	/**
	 * Stops rapid clicks on add profile button from causing multiple screens
	 * being opened up
	 */
	protected boolean addPending = false;

	@Override
	public final void onProfileSelected(final int id, final int profileId,
			final View item) {
		// Only selections in the remove fragment react, so taps in the add fragment do nothing
		// here.
		switch (id) {
			case R.id.removeChildFragment :
				MessageDialog dia = new MessageDialog(this, Mood.NEUTRAL);
				dia.setPositiveButton(getString(R.string.yes),
						new RemoveChildClickListener(this, profileId, dia));
				dia.setCancelButton(getString(R.string.no),
						new DialogDismissListener(this, dia));
				// The confirmation text is filled in with the profile's name, looked up in
				// DataStore by the selected id.
				dia.setMessage(String.format(getString(
						R.string.add_remove_profiles_confirm_remove,
						DataStore.getInstance().getProfile(profileId)
								.getName()), DataStore.getInstance()
						.getProfile(profileId).getName()));
				dia.show();
				break;
		}
	}

	@SuppressWarnings("deprecation")
	public final void refreshChildFragments() {
		findProfileFragment(R.id.addChildFragment)
				.reloadWithGravity(Gravity.LEFT);
		findProfileFragment(R.id.addChildFragment).disableGrid();
		// The add button stays visible only below three listed profiles: with 2 it is shown, and
		// with 3 it is gone.
		int size = findProfileFragment(R.id.addChildFragment).getItemCount();
		View v = findViewById(R.id.add_child_button);
		if (size < 3) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
		findProfileFragment(R.id.removeChildFragment)
				.reloadWithGravity(Gravity.LEFT);
	}

	@Override
	public final int getProfileId() {
		return childId;
	}

	@Override
	public final int getDefaultPictureRes() {
		return 0;
	}

	private ProfileListFragment findProfileFragment(final int fragmentId) {
		return (ProfileListFragment) getSupportFragmentManager().findFragmentById(fragmentId);
	}

	/**
	 * This field is static, so every instance shares the last capture target or picked image path.
	 * It is empty until the first picture is chosen, and it is also written to the saved state.
	 */
	protected static String photoPath = "";

	@Override
	public final void onCameraSelected() {
		try {
			// The file is created before the camera starts, and its path is kept in photoPath
			// because onActivityResult reads the path from there rather than from the returned
			// intent. If createImageFile throws, awaitingCapture stays unchanged and no camera is
			// launched.
			File photoFile = AppUtils.createImageFile();
			photoPath = photoFile.getAbsolutePath();
			awaitingCapture = true;

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The intent names one specific camera component. When that component is absent,
			// startActivityForResult throws ActivityNotFoundException, which is shown as a toast.
			intent.setComponent(new ComponentName("com.android.camera",
					"com.android.camera.Camera"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
			startActivityForResult(intent, captureRequestCode);
		} catch (IOException io) {
			Toast.makeText(this, io.getMessage(), Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException ano) {
			Toast.makeText(this,
					"Unfortunately, the android camera was not found",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onGallerySelected() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, pickRequestCode);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case captureRequestCode :
				// A cancelled capture saves nothing. On success the file is first passed to the
				// media scanner, then saved as the avatar path.
				if (resultCode == resultOk) {

					MediaScannerConnection.scanFile(this,
							new String[]{photoPath}, null, null);
					savePhotoForUser(photoPath);
				}
				break;
			case pickRequestCode :
				if (data != null && data.getData() != null) {
					Uri selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						// Querying the DATA column turns the content Uri into a file path. The
						// cursor is closed on both branches, and an empty cursor leaves photoPath
						// and the avatar unchanged.
						String[] filePathColumn = {MediaStore.Images.Media.DATA};

						Cursor cursor = getContentResolver().query(
								selectedImageUri, filePathColumn, null, null,
								null);
						if (cursor != null && cursor.moveToFirst()) {
							photoPath = cursor.getString(0);
							cursor.close();

							savePhotoForUser(photoPath);
						} else if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.add_child_button :
				// The first tap sets the flag and opens registration. Later taps are ignored until
				// onResume clears the flag after returning to this screen.
				if (!addPending) {
					addPending = true;
					Intent intent = new Intent(this,
							RegisterChildActivity.class);
					intent.putExtra("LAUNCHED_BY_SETTINGS", true);
					startActivity(intent);
				}
				break;
			case R.id.settings_title_fragment_help_button :
				String message = getString(
						R.string.settings_add_remove_help,
						Integer.valueOf(3));
				AppUtils.showMessageDialog(message, this);
				break;
			default :
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_add_child_layout);

		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		SettingsDefaultRightPanel def = new SettingsDefaultRightPanel();

		// The default right panel is added only when the container is empty, so a recreated
		// activity does not stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.settingsRightPanel) == null) {
			ft.add(R.id.settingsRightPanel, def);
		} else {
			ft.remove(def);
		}
		ft.commit();

		AppUtils.setSelectableButtonDrawable(R.drawable.pink_circle_pressed,
				R.drawable.profile_add_new, R.id.add_child_button, this);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// When a capture was pending at save time, the path written by onSaveInstanceState is put
		// back into photoPath.
		awaitingCapture = savedInstanceState.getBoolean("awaitingCapture");
		if (awaitingCapture) {
			photoPath = savedInstanceState.getString(photoBundleKey);
			awaitingCapture = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshChildFragments();
		addPending = false; // Reset variable which controls whether the add
		// button clicks must be ignored.
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(photoBundleKey, photoPath);
		savedInstanceState.putBoolean("awaitingCapture", awaitingCapture);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The start call here and the stop call in onStop pair the analytics session with the
		// visible lifetime.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}

	private static void savePhotoForUser(final String picturePath) {
		// The avatar goes to ChimaApplication's current profile id, not to childId.
		DataStore.getInstance().setAvatarPath(
				ChimaApplication.getInstance().getCurrentProfileId(), picturePath);
	}
}
