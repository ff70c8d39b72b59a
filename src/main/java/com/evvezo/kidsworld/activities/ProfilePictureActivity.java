/*
 * Base screen that gets a profile picture from the camera or the gallery and hands its file path
 * to the subclass through onPictureSelected. onCameraSelected and onGallerySelected start an
 * outside app for a result and clear pickerIdle; onActivityResult delivers the chosen path and
 * sets pickerIdle again. picturePath is shared by these steps. It is saved in the instance state,
 * so the capture file path survives the activity being recreated while the camera runs. onStop
 * passes pickerIdle to the reminder helper, so leaving to pick a picture is told apart from
 * leaving the screen otherwise.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.dialogs.ProfilePictureListener;
import com.evvezo.kidsworld.fragments.ProfilePictureFragment;

import java.io.File;
import java.io.IOException;

public abstract class ProfilePictureActivity extends android.support.v4.app.FragmentActivity implements
		ProfilePictureListener {

	private final String logTag = "RegistrationProfilePic";
	private final String photoKey = "imagePhoto";
	/**
	 * False only while a camera or gallery request is open.
	 */
	protected boolean pickerIdle;

	protected String picturePath;

	/**
	 * Request codes that tell a camera result from a gallery result in onActivityResult.
	 */
	private final int REQUEST_CAPTURE = 92;
	private final int REQUEST_GALLERY = 93;
	private final int RESULT_OK = Activity.RESULT_OK;
	private String className = getClass().getSimpleName();

	public ProfilePictureActivity() {
		super();
		pickerIdle = true;
		picturePath = "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);

		// Other request codes do nothing here, but pickerIdle is still reset below.
		switch (requestCode) {

		case REQUEST_CAPTURE:

			// picturePath was set before launch to the file the camera writes into, so it is
			// passed on as is.
			if (resultCode == RESULT_OK) {// If the photo was taken successfully

				// Need this so Gallery app can detect the new photo
				MediaScannerConnection
						.scanFile(this, new String[] { picturePath }, null, null);
				onPictureSelected(picturePath);
			}

			break;

		case REQUEST_GALLERY:

			if (dataIntent != null && dataIntent.getData() != null) {
				final Uri selectedImageUri = dataIntent.getData();

				if (selectedImageUri != null) {
					final String[] filePathColumn = { MediaStore.Images.Media.DATA };

					final Cursor imageCursor = getContentResolver().query(
							selectedImageUri, filePathColumn, null, null, null);
					// Takes the file path column of the first row; a null cursor or an empty
					// result gives null and leads to the error toast.
					final String imagePath = imageCursor != null && imageCursor.moveToFirst()
							? imageCursor.getString(0) : null;

					if (imagePath != null) {
						picturePath = imagePath;

						imageCursor.close();

						onPictureSelected(picturePath);
					} else {
						if (imageCursor != null) {
							imageCursor.close();
						}

						//Show an error message
						Toast.makeText(getBaseContext(),
								getString(R.string.could_not_set_profile_pic),
								Toast.LENGTH_LONG).show();
					}
				}
			}

			break;
		}

		// Runs for every result, cancelled ones included, so the screen is marked idle whatever
		// the outcome.
		pickerIdle = true;
	}

	@Override
	public final void onCameraSelected() {

		try {
			// If creating the file throws, only the toast appears; the camera is not started and
			// pickerIdle is left unchanged.
			File imageFile = AppUtils.createImageFile();
			picturePath = imageFile.getAbsolutePath();
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			//Send the name of the image so it can be updated once user takes the photo
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));
			cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);//Android Camera will try to use front-facing camera
			// Cleared just before launching; the ActivityNotFoundException branch restores it.
			pickerIdle = false;
			startActivityForResult(cameraIntent, REQUEST_CAPTURE);

		} catch (IOException e) {

			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

		} catch (ActivityNotFoundException e) {

			pickerIdle = true;

			Toast.makeText(this, getString(R.string.no_camera_app_found),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onGallerySelected() {

		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickerIdle = false;
			startActivityForResult(photoPickerIntent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {

			pickerIdle = true;

			Toast.makeText(this, getString(R.string.no_gallery_app_found),
					Toast.LENGTH_LONG).show();
		}
	}

	protected abstract void onPictureSelected(String selectedImagePath);

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(photoKey)) {
			// Restores the capture file path, so a camera result that arrives after recreation
			// still points to the right file.
			picturePath = savedInstanceState.getString(photoKey);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(photoKey, picturePath);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.showReminder(this, pickerIdle);
	}

	protected ProfilePictureFragment getProfilePictureFragment() {
		return (ProfilePictureFragment) getSupportFragmentManager()
				.findFragmentById(R.id.profilePictureFragment);
	}
}
