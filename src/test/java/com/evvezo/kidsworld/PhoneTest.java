/*
 * Robolectric tests for incoming calls in child mode. A ringing-state broadcast must open
 * PhonecallOverlayActivity only for a restricted child profile. The overlay must leave only after
 * the parent's PIN or pattern, or a second after the call goes idle. Families come from
 * SettingsTest.registerFamily with a chosen lock type. Call states are pushed through the shadow
 * TelephonyManager, and the main looper is idled, sometimes by a second, before asserting. The
 * nested Contacts provider answers caller lookups, and draw feeds touch strokes into the pattern
 * view.
 */
package com.evvezo.kidsworld;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.PhonecallOverlayActivity;
import com.evvezo.kidsworld.common.ChildRingerMode;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.model.LockType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.evvezo.kidsworld.SettingsTest.PIN;
import static com.evvezo.kidsworld.SettingsTest.nextActivity;
import static com.evvezo.kidsworld.SettingsTest.registerFamily;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
	}

	/** A ringing phone, as the system broadcasts it; returns the activity started within the next second, if any. */
	private static String ring() {
		// The same phone-state broadcast the system sends for an incoming call, marked as ringing.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		ShadowLooper.idleMainLooper();
		// Nothing may start at once; the overlay is expected only after the delay.
		assertNull(nextActivity());
		// Advances the main looper's clock by one second and runs what became due, which is when
		// the overlay should start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return nextActivity();
	}

	@Test
	public void ringingInChildModeShowsTheCallOverlayAfterASecond() {
		int child = registerFamily(LockType.TYPE_PIN);
		// The child's profile must be current for the ring to be intercepted.
		ChimaApplication.getInstance().setProfile(child);
		assertEquals(PhonecallOverlayActivity.class.getName(), ring());
	}

	@Test
	public void callsAreLeftAloneWhenUnregisteredInParentModeOrUnrestricted() {
		// Three cases that must not open the overlay, in order: profile -1 before any family is
		// registered, profile 1 after registering, and the child with its ringer mode set to
		// NO_RESTRICTIONS.
		ChimaApplication.getInstance().setProfile(-1);
		assertNull(ring());
		int child = registerFamily(LockType.TYPE_PIN);
		ChimaApplication.getInstance().setProfile(1);
		assertNull(ring());
		ChimaApplication.getInstance().setProfile(child);
		// Set directly on the shared CommonInformation instance, and stays set for the rest of the
		// test.
		CommonInformation.instance.childRingerMode = ChildRingerMode.NO_RESTRICTIONS;
		assertNull(ring());
	}

	@Test
	public void callOverlayLeavesOnlyWithTheParentPin() {
		registerFamily(LockType.TYPE_PIN);
		PhonecallOverlayActivity overlay = Robolectric.buildActivity(PhonecallOverlayActivity.class).setup().get();
		// With a PIN family the pattern view is hidden.
		assertEquals(View.GONE, overlay.findViewById(R.id.lockUnlockPatternView1).getVisibility());
		// Back alone does not dismiss the overlay.
		overlay.onBackPressed();
		assertFalse(overlay.isFinishing());
		EditText pin = overlay.findViewById(R.id.pinEntryEditText);
		// A wrong PIN keeps the overlay in front and puts an error on the field.
		pin.setText("9999");
		overlay.findViewById(R.id.okButton).performClick();
		assertFalse(shadowOf(overlay).isTaskMovedToBack());
		assertEquals(overlay.getString(R.string.pin_incorrect), pin.getError().toString());
		pin.setText(PIN);
		overlay.findViewById(R.id.okButton).performClick();
		// The correct PIN moves the task to the back rather than finishing the activity.
		assertTrue(shadowOf(overlay).isTaskMovedToBack());
	}

	@Test
	public void callOverlayTakesTheParentPatternAndHidesWhenTheCallEnds() {
		registerFamily(LockType.TYPE_PATTERN);
		PhonecallOverlayActivity overlay = Robolectric.buildActivity(PhonecallOverlayActivity.class).setup().get();
		View pattern = overlay.findViewById(R.id.lockUnlockPatternView1);
		assertEquals(View.VISIBLE, pattern.getVisibility());
		// Cells 0, 4 and 8 form the diagonal from top left to bottom right; this stroke is refused
		// with a toast.
		draw(pattern, 0, 4, 8);
		assertEquals(overlay.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(overlay).isTaskMovedToBack());
		// The parent's secret 1234 drawn as cells 1, 2, 3, 4.
		draw(pattern, 1, 2, 3, 4);
		assertTrue(shadowOf(overlay).isTaskMovedToBack());

		// A second overlay follows the call state: it shows the ringing number, and after the call
		// turns idle it moves back only once another second has passed.
		PhonecallOverlayActivity second = Robolectric.buildActivity(PhonecallOverlayActivity.class).setup().get();
		TelephonyManager phone = overlay.getSystemService(TelephonyManager.class);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// Idled so the state listener's callback has run before the view is read.
		ShadowLooper.idleMainLooper();
		assertEquals("5551234", ((TextView) second.findViewById(R.id.contactNumber)).getText().toString());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		ShadowLooper.idleMainLooper();
		// Right after the idle state nothing has moved yet; the move to back is delayed.
		assertFalse(shadowOf(second).isTaskMovedToBack());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shadowOf(second).isTaskMovedToBack());
	}

	@Test
	public void callOverlayClearsAnEarlierCallersNameForAnUnknownNumber() {
		registerFamily(LockType.TYPE_PIN);
		// Registers the Contacts provider below under the contacts authority so caller lookups
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		PhonecallOverlayActivity overlay = Robolectric.buildActivity(PhonecallOverlayActivity.class).setup().get();
		TelephonyManager phone = overlay.getSystemService(TelephonyManager.class);
		TextView name = overlay.findViewById(R.id.contactName);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// Read without idling the looper, so the name is expected to be set during the state
		// change itself.
		assertEquals("Grandma", name.getText().toString());
		// The child answers; a second call from a number not in the contacts waits.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
		assertEquals("5559876", ((TextView) overlay.findViewById(R.id.contactNumber)).getText().toString());
		// The unknown number must blank the name left from Grandma's call.
		assertEquals("", name.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, which must be cleared too.
		assertNull(name.getCompoundDrawables()[1]);
	}

	@Test
	public void aCallOverlayRemadeOnRotationLeavesTheOldOneDeaf() {
		registerFamily(LockType.TYPE_PIN);
		ActivityController<PhonecallOverlayActivity> controller = Robolectric.buildActivity(PhonecallOverlayActivity.class).setup();
		PhonecallOverlayActivity old = controller.get();
		// A new instance replaces the old one, as on a rotation.
		controller.recreate();
		// The state change goes through the shared TelephonyManager; only the new instance may
		// update its views, so the old one's number stays empty.
		shadowOf(old.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals("5551234", ((TextView) controller.get().findViewById(R.id.contactNumber)).getText().toString());
		assertEquals("", ((TextView) old.findViewById(R.id.contactNumber)).getText().toString());
	}

	/** The phone's contacts: only Grandma, at 5551234, without a photo. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its URI, gets a cursor with the caller's columns; only a URI whose
		 * last segment is 5551234 gets a row.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor contacts = new MatrixCursor(columns);
			// The row holds two values, so MatrixCursor.addRow throws unless exactly two columns
			// were asked for; the name goes in the first.
			if ("5551234".equals(uri.getLastPathSegment()))
				contacts.addRow(new Object[] {"Grandma", 7L});
			return contacts;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Draws a stroke through the given cells of the 3x3 pattern view. */
	private static void draw(View view, int... cells) {
		// Cells 0-8 are numbered row by row in a square grid centred in the view, with side
		// min(width, height); size is one cell's side. For a 300x600 view, size is 100 and cell 4
		// maps to x = 0 + 1.5 × 100 = 150, y = 150 + 1.5 × 100 = 300.
		float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (view.getWidth() - 3 * size) / 2 + (cells[i] % 3 + 0.5f) * size;
			float y = (view.getHeight() - 3 * size) / 2 + (cells[i] / 3 + 0.5f) * size;
			// The first cell presses down and the rest move; all events share one timestamp.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
			// The stroke ends with an up event at the last cell's position.
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
