/*
 * Abstract base for grid screens that let the current profile take or pick a photo and save it as
 * that profile's avatar. The chooser callbacks route through launchTempApp, which resolves the
 * handling app's package, registers a LaunchReceiver for a local broadcast and asks
 * ChimaHeartService to launch that app. launchCamera and launchGallery start the capture or pick
 * intent for a result, and onActivityResult writes the resulting file path to DataStore as the
 * avatar. The static imagePath carries the photo path between launch and result, and is also kept
 * in the instance state bundle. onResume also plays a short scroll hint, at most twice per
 * profile.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.ProfilePictureListener;
import com.evvezo.kidsworld.services.ChimaHeartService;
import com.evvezo.kidsworld.common.AppUtils;

import java.io.File;
import java.io.IOException;

public abstract class ProfilePicGridActivity extends FragmentActivity
        implements ProfilePictureListener {

    private final String profilePicTag = "AppsGridProfilePic";
    private final String photoBundleKey = "imagePhoto";
    protected final int unsetCode = -10;
    private boolean awaitingPhotoPath;
    private final int cameraRequestCode = 92;
    private final int galleryRequestCode = 93;
    private final int invalidCode = -1;
    /**
     * Static, so every instance sees the same value: the camera output path set before launch, or
     * the last gallery path resolved in onActivityResult.
     */
    protected static String imagePath = "";

    /**
     * Set to true just before the service is asked to launch an app, and reset to false in
     * onActivityResult for any request code.
     */
    protected static boolean launchingExternal = false;

    String logName;

    BroadcastReceiver externalAppReceiver;

    public ProfilePicGridActivity() {
        awaitingPhotoPath = false;
        logName = this.getClass().getSimpleName();
        externalAppReceiver = null;
    }

    /**
     * When target is neither CAMERA nor GALLERY, packageName stays null and the service is still
     * started with it.
     */
    private void launchTempApp(final LaunchTarget target) {
        // used by this activity to start allowed apps temporarily
        try {
            String packageName = null;
            if (target == LaunchTarget.GALLERY) {
                Intent gallery = new Intent(
                        Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                );
                packageName = AppUtils.resolvePackageName(this, gallery);
            } else if (target == LaunchTarget.CAMERA) {
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                packageName = AppUtils.resolvePackageName(this, photoIntent);
            }
            launchingExternal = true;

            // The receiver is kept in a field and listens only for the local "allowedapp" action,
            // so it hears this app's own broadcast and not system ones.
            externalAppReceiver = new LaunchReceiver(this);
            IntentFilter allowedAppFilter = new IntentFilter("com.evvezo.kidsworld.actions.allowedapp");
            LocalBroadcastManager.getInstance(this).registerReceiver(externalAppReceiver, allowedAppFilter);

            // The service gets the resolved package, the target's enum name as appToLaunch, and
            // informWhenStarted set to true.
            Intent i = new Intent(this, ChimaHeartService.class);
            i.putExtra("COMMAND", 2);
            i.putExtra("packageName", packageName);
            i.putExtra("informWhenStarted", true);
            i.putExtra("appToLaunch", target.toString());
            startService(i);
        } catch (ActivityNotFoundException e) {
            // An ActivityNotFoundException anywhere in the block ends up here, and the toast text
            // is chosen by target: camera or gallery.
            String toastText = getString(target.equals(LaunchTarget.CAMERA) ?
                            R.string.no_camera_app_found : R.string.no_gallery_app_found
            );
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    protected final GridView getGridView() {
        return (GridView) findViewById(R.id.gridview);
    }

    @Override
    public final void onCameraSelected() {
        launchTempApp(LaunchTarget.CAMERA);
    }

    @Override
    public final void onGallerySelected() {
        launchTempApp(LaunchTarget.GALLERY);
    }

    /**
     * Creates the output file first, because EXTRA_OUTPUT makes the camera write there and the
     * path has to be known before launch. If createImageFile throws IOException, its message is
     * shown and nothing is launched.
     */
    protected final void launchCamera() {
        try {
            File image = AppUtils.createImageFile();

            imagePath = image.getAbsolutePath();
            awaitingPhotoPath = true;

            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
            photoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            // Pins the intent to the resolved package so that app, and not a chooser, handles the
            // capture.
            photoIntent.setPackage(AppUtils.resolvePackageName(this, photoIntent));
            startActivityForResult(photoIntent, cameraRequestCode);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_camera_app_found), Toast.LENGTH_LONG).show();
		}
    }

    protected final void launchGallery() {
        Intent pickPicture = new Intent(
                Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        String packageName;
        try {
            packageName = AppUtils.resolvePackageName(this, pickPicture);
            pickPicture.setPackage(packageName);
            startActivityForResult(pickPicture, galleryRequestCode);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.no_gallery_app_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes to whichever profile ChimaApplication reports as current when the result comes in.
     */
    private static void setProfilePicture(final String path) {
        DataStore db = DataStore.getInstance();
        db.setAvatarPath(ChimaApplication.getInstance().getCurrentProfileId(), path);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case cameraRequestCode:
                // A cancelled capture leaves the avatar unchanged; the file at imagePath is not
                // removed here.
                if (resultCode == Activity.RESULT_OK) {
                    // Registers the new photo with the media store so it shows up in galleries.
                    MediaScannerConnection.scanFile(this, new String[] { imagePath }, null, null);
                    setProfilePicture(imagePath);
                }
                break;

            case galleryRequestCode:
                // A cancelled pick returns no data, so nothing is changed and no toast is shown.
                if (data != null && data.getData() != null) {
                    Uri _uri = data.getData();
                    if (_uri != null) {
                        // Resolves the content URI to a file path through the media DATA column;
                        // only the first row is read.
                        Cursor cursor = getContentResolver().query(
                                _uri,
                                new String[]{android.provider.MediaStore.Images.ImageColumns.DATA},
                                null,
                                null,
                                null
                        );
                        String _path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                        if (_path != null) {
                            imagePath = _path;
                            cursor.close();
                            setProfilePicture(imagePath);
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            Toast.makeText(
                                    getBaseContext(), getString(R.string.could_not_set_profile_pic), Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        }
        // Runs for every request code, including ones that match neither case.
        launchingExternal = false;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * On restore, if a capture was in progress, the saved photo path is copied back into the
     * static imagePath. A camera result delivered to a recreated activity can then still find the
     * file.
     */
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        awaitingPhotoPath = savedInstanceState.getBoolean("awaitingPhotoPath");
        if (awaitingPhotoPath) {
            imagePath = savedInstanceState.getString(photoBundleKey);
            awaitingPhotoPath = false;
        }
    }

    /**
     * Example: with no stored count, the key "user3scrollTimes" reads 0 and the hint plays,
     * storing 1. The next resume reads 1, plays it and stores 2. From then on 2 is not below
     * maxTimes, so the hint no longer plays.
     */
    protected void onResume() {
        super.onResume();

        boolean scroll = false;

        int userId = ChimaApplication.getInstance().getCurrentProfileId();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        final int maxTimes = 2;
        final String scrollKey = "user" + String.valueOf(userId) + "scrollTimes";
        int scrollTimesShown = prefs.getInt(scrollKey, 0);
        scroll = maxTimes > scrollTimesShown;

        if (scroll) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(scrollKey, scrollTimesShown + 1);
            editor.commit();
        }

        if (scroll) {

            ScrollDownRunnable scrollDown = new ScrollDownRunnable(this);

            ScrollUpRunnable scrollUp = new ScrollUpRunnable(this);

            Handler handler = new Handler();
            // The grid scrolls down 100 px over 1200 ms starting at 1000 ms. The scroll up is
            // posted at 2200 ms, which is when the downward scroll ends.
            handler.postDelayed(scrollDown, 1000);
            handler.postDelayed(scrollUp, 2200);

        }
    }

    /**
     * imagePath is saved whether or not a capture is pending; onRestoreInstanceState reads it back
     * only when the flag is set.
     */
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(photoBundleKey, imagePath);
        outState.putBoolean("awaitingPhotoPath", awaitingPhotoPath);
    }

}
