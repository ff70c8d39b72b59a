/*
 * Shows a lock overlay during phone calls with the caller's number, plus name and photo when found
 * in the contacts; leaving it needs the parent's PIN or pattern. onCreate registers a call-state
 * listener that holds this activity, and onDestroy unregisters it. onStart briefly wakes the
 * screen. onResume builds the background and shows either the PIN entry or the pattern grid, based
 * on the lock type of profile 1. A correct PIN (verifyPinAndExit) or a correct pattern
 * (onPatternDetected) calls moveTaskToBack. A wrong one marks the input as failed and leaves the
 * overlay in place.
 */
package com.evvezo.kidsworld.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.view.LockUnlockPatternView;
import com.evvezo.kidsworld.view.PatternDisplayMode;
import com.evvezo.kidsworld.view.PatternListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class PhonecallOverlayActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener,
        PatternListener {

    final String tag = this.getClass().getSimpleName();
    /**
     * Set in onCreate together with the listener, and used again in onDestroy to unregister that
     * same listener.
     */
    TelephonyManager telephonyManager;

    /**
     * Assigned in onCreate with this activity as its pattern listener; onPatternDetected clears it
     * after every attempt.
     */
    LockUnlockPatternView patternView;

    /**
     * Created once in onCreate with empty text, so repeated failed patterns update and re-show the
     * same toast instead of stacking new ones.
     */
    Toast toast;

    /**
     * Stores the phone number of the call shown on screen
     */
    String displayedNumber;

    /**
     * Handler for all asynchronous operations
     */
    Handler handler = new OverlayHandler(this);

    /**
     * Utility class for listening to phone call state changes
     */
    CallStateListener callStateListener;

    /**
     * Not calling super keeps the activity on screen; in this class, only the two successful
     * unlock paths move the task to the back.
     */
    @Override
	public void onBackPressed() {
    	// Back is ignored while the overlay is shown
    }

    /**
     * Extracts the contact photo, if available, as a stream
     * 
     * @param contactId
     * @return the photo stream, or null if it could not be opened
     */
    private InputStream loadContactPhoto(long contactId) {

        // Stays null when no photo can be opened, which the caller turns into the default contact
        // image.
        InputStream photoDataStream = null;

        // Builds the contact's own URI from its row id, for example the contacts content URI
        // followed by "/42".
        Uri contactUri = ContentUris.withAppendedId(
                Contacts.CONTENT_URI, contactId);

        // The display-photo sub-path addresses the full-size photo file rather than the thumbnail.
        Uri photoUri = Uri.withAppendedPath(contactUri,
                    Contacts.Photo.DISPLAY_PHOTO);

            AssetFileDescriptor fd;
            // A contact without a full-size photo makes the open fail with an IOException
            // subclass, which yields null here.
            try {
                fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
                photoDataStream = fd.createInputStream();
            } catch (IOException e) {
                photoDataStream = null;
            }
        return photoDataStream;

    }

    /**
     * Shows the caller's number and, if found in the contacts, name and photo.
     * Special values "-1", "-2" and "-3" are not looked up.
     */
    void showContactInfo(String number) {
        // Null, empty and the three special values leave the views and displayedNumber untouched.
        if (!TextUtils.isEmpty(number) && !number.equals("-1") && !number.equals("-2") && !number.equals("-3")) {
            // The number is URL-encoded so characters such as '+' or '#' stay inside one path
            // segment of the lookup URI.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver()
                    .query(lookupUri, new String[]{"display_name", "_id"}, null, null, null);
            // With no matching contact, the name and photo of an earlier caller are cleared, and
            // the number is still shown below.
            if (cursor != null && cursor.moveToFirst()) {
                // The "_id" column is found by name from the two-column projection above.
                InputStream photoStream = loadContactPhoto(cursor.getLong(cursor.getColumnIndex("_id")));
                // When no stream was opened the drawable is null, and the ternary below falls back
                // to the default contact image.
                Drawable photo = Drawable.createFromStream(photoStream, null);
                // The stream is closed once decoded; a failure while closing is ignored because
                // the drawable is already built.
                if (photoStream != null) {
                    try {
                        photoStream.close();
                    } catch (IOException e) {
                    }
                }
                Drawable contactImage = photo == null
                        ? getResources().getDrawable(R.drawable.default_contact_image) : photo;
                TextView nameView = (TextView) findViewById(R.id.contactName);
                // The photo goes above the name text, as the top compound drawable.
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, contactImage, null, null);
                // Index 0 is "display_name", the first column of the projection.
                String name = cursor.getString(0);
                // When the stored name is just the number itself, the name text is left as it was,
                // so the number is not shown twice.
                if (!name.equals(number)) {
                    nameView.setText(name);
                }
            } else {
                TextView nameView = (TextView) findViewById(R.id.contactName);
                nameView.setText("");
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            TextView numberView = (TextView) findViewById(R.id.contactNumber);
            // Kept so onResume can show the number again after the activity returns to the
            // foreground.
            this.displayedNumber = number;
            numberView.setText(number);
            // Closed after both branches, since a non-null cursor may exist even when it has no
            // rows.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_call_overlay);

        // Registration happens at most once per instance; the listener receives this activity so
        // it can act on call-state changes.
        if (callStateListener == null) {
            callStateListener = new CallStateListener(this);
            telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(callStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Pattern input is reported back to this activity through onPatternDetected.
        patternView = (LockUnlockPatternView) this
                .findViewById(R.id.lockUnlockPatternView1);
        patternView.setOnPatternListener(this);
        toast = Toast.makeText(this.getBaseContext(), "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the call-state callbacks to this instance, unless the ended call already did.
        if (callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Reads the PIN field and checks it against the parent profile with id 1. On a match the whole
     * task goes behind other tasks and the overlay is left as is; on a mismatch an error appears
     * on the field and the overlay stays.
     */
    final void verifyPinAndExit() {
        DataStore dao=DataStore.getInstance();
        ParentProfile profile=(ParentProfile) dao.getProfile(1);
        EditText pinView=(EditText) findViewById(R.id.pinEntryEditText);
        if(profile.checkPassword(pinView.getText().toString()))
      	{
        	this.moveTaskToBack(true);
      	}
      else
    	  pinView.setError(getString(R.string.pin_incorrect));
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is acted on; every other view id does nothing.
        switch(v.getId()) {
            case R.id.okButton:
                verifyPinAndExit();
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A bright-screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when the activity
        // starts, even if it was off.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP;

        WakeLock wakelock = pm.newWakeLock(flags, "kidsworld_phone_wakelock");
        // The timed acquire releases itself after 3000 ms, so no explicit release is needed
        // anywhere.
        wakelock.acquire(3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * This is critical. It will make our activity show over a secure lock
         * screen
         */
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        // Set contact number textview
        if (null != this.displayedNumber) {
            // The stored number is re-applied in black each time the activity resumes.
            TextView contactInfoTextView = (TextView) this
                    .findViewById(R.id.contactNumber);
            contactInfoTextView.setTextColor(this.getResources().getColor(
                    android.R.color.black));
            contactInfoTextView.setText(this.displayedNumber);
        }

        //Calculate the screen width, for drawing rounded shapes.
        View rootLayout = findViewById(R.id.phoneCallBackground);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height=size.y;
        int width=size.x;
        int longSide;
        // The corner radius is scaled from the long side of the screen: width in landscape, height
        // in portrait or any other orientation.
        switch(this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                longSide=width;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                longSide=height;
                break;
            default:
                longSide=height;
        }

        // We will create a gradient color with blue on top and pink below.

        final float roundRectRadius = (int) (longSide * 0.05);
        // Example: a 1080x1920 portrait screen gives longSide 1920 and radius (int)(1920*0.05) =
        // 96, so the white card has 96-pixel corners and is inset 96 pixels on every side.
        int padding=(int)roundRectRadius;
        // Float arrays that are required to draw the white rounded rectangle.
        final float[] roundedCorners = new float[] { roundRectRadius,
                roundRectRadius, roundRectRadius, roundRectRadius,
                roundRectRadius, roundRectRadius, roundRectRadius,
                roundRectRadius };
        // Eight values give an x and y radius for each of the four corners; the null inset and
        // inner radii make a solid rectangle with no hole.
        RoundRectShape shape = new RoundRectShape(roundedCorners, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
        int blueColor = getResources().getColor(R.color.profile_selector_blue);
        int pinkColor = getResources().getColor(R.color.profile_selector_pink);
        // ORing this mask into each colour forces full alpha, so the gradient stays opaque even if
        // a colour resource is partly transparent.
        int opaqueAlpha = 0xFF000000;
        //Set the rounded rectangle to white, so that it will show over the blue-pink gradient
        shapeDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        int bluePink[] = {opaqueAlpha | blueColor, opaqueAlpha | pinkColor}; // blue top, pink below.

        GradientDrawable gradient = new GradientDrawable(Orientation.TOP_BOTTOM, bluePink);
        Drawable[] layers = {gradient, shapeDrawable};
        LayerDrawable backgroundDrawable = new LayerDrawable(layers);
        // Insetting layer 1 (the white card) by the padding lets the gradient show as a frame of
        // that width around it.
        backgroundDrawable.setLayerInset(1, padding, padding, padding, padding);


        rootLayout.setBackgroundDrawable(backgroundDrawable);

        // The lock type of the parent profile with id 1 decides which unlock controls are visible;
        // any type other than TYPE_PIN shows the pattern grid.
        DataStore dao=DataStore.getInstance();
        ParentProfile profile=(ParentProfile) dao.getProfile(1);
        LockType type=profile.getLockType();
        LockUnlockPatternView patternView=(LockUnlockPatternView)findViewById(R.id.lockUnlockPatternView1);
        TextView enterPatternText=(TextView)findViewById(R.id.enterPatternTextView);
        TextView enterPinText=(TextView)findViewById(R.id.enterPinTextVIew);
        Button okButton=(Button)findViewById(R.id.okButton);
        EditText pinEntry=(EditText)findViewById(R.id.pinEntryEditText);
        // A new editor-action listener is attached on every resume, handing the keyboard's done
        // action to this activity.
        pinEntry.setOnEditorActionListener(new DoneActionListener(this));
        if(type==LockType.TYPE_PIN)
        {
        	pinEntry.setVisibility(View.VISIBLE);
        	okButton.setVisibility(View.VISIBLE);
        	enterPinText.setVisibility(View.VISIBLE);
        	enterPatternText.setVisibility(View.GONE);
        	patternView.setVisibility(View.GONE);
        }
        else
        {
        	pinEntry.setVisibility(View.GONE);
        	okButton.setVisibility(View.GONE);
        	enterPinText.setVisibility(View.GONE);
        	enterPatternText.setVisibility(View.VISIBLE);
        	patternView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public final void onPatternDetected(List pattern) {
		// The drawn pattern is turned into a string and checked as the parent password.
		String input_passwd= LockUnlockPatternView.patternToString(pattern);
        DataStore dao=DataStore.getInstance();
        // The loop stops at the first parent profile and checks only that one; with no parent
        // profile nothing happens except clearing the pattern.
        Collection<Profile> list=dao.getProfiles();
        //Walk through the list of profiles
        for (Profile profile : list) {
            if(profile.isParent()) {
            	if(((ParentProfile)profile).checkPassword(input_passwd))
            	{
            		/* Set Password verified - true */
            		this.moveTaskToBack(true);
            	}
            	else
            	{
            		/* Display Alert - Authentication Failed */
            		patternView.setDisplayMode(PatternDisplayMode.Wrong);
            		final String auth_failed_str = getString(R.string.auth_failed);
                    toast.setText(auth_failed_str);
                    toast.show();
            	}
            	break;
            }
        }
        // The grid is cleared after every attempt, whether or not it matched.
        this.patternView.clearPattern();
    }
}
