/*
 * Robolectric tests for the profile selector and the parent unlock by PIN, pattern or recovery.
 * They also cover child play windows, birthdays, adding and removing children, and avatar photos
 * from camera or gallery. registered() builds the common start: a registered device with parent
 * profile 1 and a PIN. child() adds children straight through DataStore. The helpers idle the main
 * looper and drain the shadow application's queue of started activities with next(), so each
 * assertion sees only what the step under test started. The nested SystemMediaStore provider
 * answers the media-store calls the avatar code makes.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.AddRemoveChildActivity;
import com.evvezo.kidsworld.activities.BirthdayWish;
import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.ProfilePicGridActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.RegisterChildActivity;
import com.evvezo.kidsworld.activities.SettingsChangeLockPatternActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.IntroDialog;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.PasswordDialog;
import com.evvezo.kidsworld.dialogs.PasswordResetDialog;
import com.evvezo.kidsworld.dialogs.ProfilePictureDialog;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.prompts.ExitDialogManager;
import com.evvezo.kidsworld.services.ChimaHeartService;
import com.evvezo.kidsworld.view.LockUnlockPatternView;
import com.evvezo.kidsworld.view.PatternDisplayMode;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile selection, parent access and child profiles and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/**
	 * The parent's PIN, set by registered() and typed into the unlock dialogs.
	 */
	static final String PIN = "4711";

	/**
	 * A registered device as the wizard leaves it: state CLIENT_FULLY_REGISTERED, parent 1 with a PIN.
	 */
	static ChimaApplication registered() throws Exception {
		ChimaApplication app = TestApp.freshApp();
		// Starts the offline registration path; the five navigateNext calls step the wizard on to
		// the registered state.
		app.navigate(NavigationAction.REGISTER_OFFLINE, app);
		for (int i = 0; i < 5; i++)
			app.navigateNext(app);
		// Inserted with a pattern lock type, but setAuthType below switches the parent to PIN with
		// PIN as password, so the PIN dialog is what an unlock meets.
		DataStore.getInstance().insertProfile(new ParentProfile(1, "", "Parent", "", "", "", LockType.TYPE_PATTERN, false));
		DataStore.getInstance().setPassword(1, PIN);
		DataStore.getInstance().setAuthType(1, LockType.TYPE_PIN);
		while (next() != null);
		// The drain loop above emptied the started-activity queue, so a test's first next() sees
		// only its own starts.
		return app;
	}

	/** A child as RegisterChildActivity inserts it (60/30/30 min); timeRange 0x800005A0 = unrestricted. */
	static int child(String name, String dob, int timeRange) {
		// Inserted straight into DataStore as a child of parent 1; returns the new profile id, and
		// dob is written dd-MM-yyyy.
		return DataStore.getInstance().insertProfile(new ChildProfile(1, name, null, dob, false, 60, 30, 30, timeRange));
	}

	/**
	 * Idles the main looper so posted starts have happened, then pops the oldest started activity,
	 * or null when none is queued.
	 */
	static Intent next() {
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Class name of the next started activity, or null when none was started.
	 */
	static String nextClass() {
		Intent intent = next();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static void tapProfile(FragmentActivity activity, int fragmentId, String name) {
		// The grid lives in the fragment with the given id; every item whose name equals the given
		// name is clicked, so duplicate names would all be clicked.
		GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.profiles_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Profile) grid.getAdapter().getItem(i)).getName().equals(name))
				grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
		// Idled so dialogs or activity starts posted by the click exist before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	static ProfileSelectorActivity selector() {
		// Builds and resumes a new selector, then drains whatever it started on the way.
		ProfileSelectorActivity selector = Robolectric.buildActivity(ProfileSelectorActivity.class).setup().get();
		while (next() != null);
		return selector;
	}

	static Dialog dialog() {
		// Idles first so a dialog shown from posted work is the latest one.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Back on the selector, then the PIN typed into the PIN dialog and OK. */
	static void unlock(ProfileSelectorActivity selector, String pin) {
		// Back on the selector opens the parent's unlock dialog.
		selector.onBackPressed();
		Dialog pinDialog = dialog();
		((EditText) pinDialog.findViewById(R.id.pinEditText)).setText(pin);
		pinDialog.findViewById(R.id.okButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void introAlreadyShownThreeTimes() {
		// Sets the intro counter to 3, the count at which introShowsOnTheFirstThreeUnlocksOnly
		// sees the intro stop, so unlocks go straight to parent mode.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("show_intro_dialog", 3).commit();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Strokes through the cells' centres on the real view, as a finger would. */
	static void draw(LockUnlockPatternView view, int... cells) {
		// The grid geometry assumed here: a square of side min(width, height) centred in the view,
		// 3 cells per side, cells numbered row by row.
		float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		// Runs one step past the last cell; Math.min clamps the index so that step repeats the
		// last cell as the up event. For cells 0, 3, 6, 7 the events are down at 0, move at 3,
		// move at 6, move at 7, up at 7.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			float x = (view.getWidth() - 3 * size) / 2 + (cell % 3 + 0.5f) * size;
			float y = (view.getHeight() - 3 * size) / 2 + (cell / 3 + 0.5f) * size;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each event's time is t + i, so the stroke's times increase.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
		}
		// Idled so the view's result, such as a toast, a dismissed dialog or a mode change, has
		// happened when the test checks.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void childTapInsideWindowOpensKidHomeAndParentTapAsksForPin() throws Exception {
		ChimaApplication app = registered();
		int ann = child("Ann", "16-07-2019", 0x800005A0);
		ProfileSelectorActivity selector = selector();

		// A child tap starts the kid home and switches to child mode with Ann as the current
		// profile.
		tapProfile(selector, R.id.childGridFragment, "Ann");
		assertEquals(ChimaLauncherActivity.class.getName(), nextClass());
		assertEquals(ViewMode.ChildMode, app.getMode());
		assertEquals(ann, app.getCurrentProfileId());

		// A parent tap opens the PIN dialog, since registered() set the parent's lock type to PIN.
		tapProfile(selector, R.id.parentGridFragment, "Parent");
		assertTrue(dialog() instanceof PasswordDialog && dialog().isShowing());
		assertTrue(dialog().findViewById(R.id.pinEditText) != null);
	}

	/** isBlockedNow() is true inside the window when the flag (bit 31) is set, outside it when clear. */
	@Test
	public void playWindowGateLetsInOnlyInsideThePlayWindowAndShowsItsHours() throws Exception {
		ChimaApplication app = registered();
		// Picks a window that excludes the current hour: 13:00-20:30 before noon, 6:00-9:30 from
		// noon on.
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		// Start minute shifted left 12 bits, OR the end minute. Before noon, start is 13 × 60 =
		// 780 and end is 20 × 60 + 30 = 1230, giving 780 << 12 | 1230.
		int elsewhere = morning ? (13 * 60) << 12 | (20 * 60 + 30) : (6 * 60) << 12 | (9 * 60 + 30);
		// Ann has bit 31 set and the distant window; Ben has the same window without the bit; Cid
		// has the bit and a window from minute 0 to minute 0.
		child("Ann", "16-07-2019", 0x80000000 | elsewhere);
		child("Ben", "16-07-2019", elsewhere);
		child("Cid", "16-07-2019", 0x80000000);
		ProfileSelectorActivity selector = selector();

		tapProfile(selector, R.id.childGridFragment, "Ann");
		// Ann is refused: nothing starts, and a dialog states her window in 12-hour form.
		assertNull(nextClass());
		assertEquals(morning ? "You can play between 1:00 pm and 8:30 pm." : "You can play between 6:00 am and 9:30 am.", text(dialog(), R.id.message));
		dialog().dismiss();

		tapProfile(selector, R.id.childGridFragment, "Cid");
		assertNull(nextClass());
		// Start and end both at minute 0 read as 12:00 am twice, and Cid is refused as well.
		assertEquals("You can play between 12:00 am and 12:00 am.", text(dialog(), R.id.message));

		tapProfile(selector, R.id.childGridFragment, "Ben");
		// Ben, with the same window as Ann but without bit 31, gets in.
		assertEquals(ChimaLauncherActivity.class.getName(), nextClass());
		assertEquals(ViewMode.ChildMode, app.getMode());
	}

	@Test
	public void pinUnlocksParentModeOnlyWhenRight() throws Exception {
		ChimaApplication app = registered();
		// Keeps the intro dialog from appearing after the unlock.
		introAlreadyShownThreeTimes();
		ProfileSelectorActivity selector = selector();

		// 1234 is not the parent's PIN, so this unlock fails.
		unlock(selector, "1234");
		Dialog pinDialog = dialog();
		assertTrue(pinDialog instanceof PasswordDialog && pinDialog.isShowing());
		EditText pin = (EditText) pinDialog.findViewById(R.id.pinEditText);
		assertEquals("Wrong PIN.", String.valueOf(pin.getError()));
		// After a wrong PIN the field is cleared, the dialog stays and the mode is unchanged.
		assertEquals("", pin.getText().toString());
		assertEquals(ViewMode.ProfileSelection, app.getMode());

		pin.setText(PIN);
		pinDialog.findViewById(R.id.okButton).performClick();
		assertFalse(pinDialog.isShowing());
		assertEquals(ViewMode.ParentMode, app.getMode());
		// Entering parent mode stops ChimaHeartService, which the shadow records.
		assertEquals(ChimaHeartService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void drawnPatternUnlocksParentModeAndAWrongOneShowsWrong() throws Exception {
		ChimaApplication app = registered();
		introAlreadyShownThreeTimes();
		// Switches the parent to a pattern lock with the stroke 0, 1, 2, 5, 8, so back opens the
		// pattern dialog.
		DataStore.getInstance().setPassword(1, LockUnlockPatternView.patternToString(Arrays.asList(0, 1, 2, 5, 8)));
		DataStore.getInstance().setAuthType(1, LockType.TYPE_PATTERN);
		ProfileSelectorActivity selector = selector();
		selector.onBackPressed();
		Dialog patternDialog = dialog();
		LockUnlockPatternView view = (LockUnlockPatternView) patternDialog.findViewById(R.id.lockUnlockPatternView1);
		// The view must be laid out; at zero size draw() would put every cell at the same point.
		assertTrue(view.getWidth() > 0);

		// A wrong stroke down the left column and along the bottom; the private displayMode is
		// read by reflection to see the view marked Wrong.
		draw(view, 0, 3, 6, 7);
		Field mode = LockUnlockPatternView.class.getDeclaredField("displayMode");
		mode.setAccessible(true);
		assertEquals(PatternDisplayMode.Wrong, mode.get(view));
		assertEquals("Wrong pattern. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(patternDialog.isShowing());
		assertEquals(ViewMode.ProfileSelection, app.getMode());

		// The stored stroke dismisses the dialog and enters parent mode.
		draw(view, 0, 1, 2, 5, 8);
		assertFalse(patternDialog.isShowing());
		assertEquals(ViewMode.ParentMode, app.getMode());
	}

	/** A PIN or a drawn pattern's string must match exactly; an empty password sends the parent straight to recovery. */
	@Test
	public void passwordChecksMatchOnlyTheExactPinOrPattern() throws Exception {
		registered();
		// The same object is checked before and after the setPassword calls below, so
		// checkPassword is expected to see the stored password as it changes.
		ParentProfile parent = (ParentProfile) DataStore.getInstance().getProfile(1);
		assertTrue(parent.checkPassword(PIN));
		// No near match passes: one digit off, a trailing space, or empty input.
		assertFalse(parent.checkPassword("4712") || parent.checkPassword(PIN + " ") || parent.checkPassword(""));
		// Stored as plain digits; the next check passes, so patternToString of 0, 1, 2, 5, 8
		// yields this string, while the reverse order does not match.
		DataStore.getInstance().setPassword(1, "01258");
		assertTrue(parent.checkPassword(LockUnlockPatternView.patternToString(Arrays.asList(0, 1, 2, 5, 8))));
		assertFalse(parent.checkPassword(LockUnlockPatternView.patternToString(Arrays.asList(8, 5, 2, 1, 0))));

		// With an empty password, back opens the reset dialog instead of an unlock dialog.
		DataStore.getInstance().setPassword(1, "");
		selector().onBackPressed();
		assertTrue(dialog() instanceof PasswordResetDialog && dialog().isShowing());
	}

	/** An exit asked for without a parent account leaves the next exit free to ask for the PIN. */
	@Test
	public void exitWithoutAnAccountDoesNotBlockTheNextExit() throws Exception {
		registered();
		// A separate manager that shows its dialogs on the selector.
		ExitDialogManager exits = new ExitDialogManager();
		exits.setActivityProvider(selector());
		// The first request has no parent profile; the second, for parent 1, must still show the
		// PIN dialog.
		exits.requestExit(null);
		exits.requestExit((ParentProfile) DataStore.getInstance().getProfile(1));
		assertTrue(dialog() instanceof PasswordDialog && dialog().isShowing());
	}

	/** Recovery opens the lock-pattern screen once; a later PIN exit goes to parent mode without it. */
	@Test
	public void recoveryTargetDoesNotOutliveItsExit() throws Exception {
		registered();
		introAlreadyShownThreeTimes();
		ProfileSelectorActivity selector = selector();
		// The selector's private exitDialogManager is reached by reflection to request the
		// lock-pattern screen as a recovery target.
		Field exits = ProfileSelectorActivity.class.getDeclaredField("exitDialogManager");
		exits.setAccessible(true);
		((ExitDialogManager) exits.get(selector)).openActivity(SettingsChangeLockPatternActivity.class);
		// That screen starts straight away.
		assertEquals(SettingsChangeLockPatternActivity.class.getName(), nextClass());
		while (next() != null);
		// A later PIN unlock must not open that screen again.
		unlock(selector, PIN);
		assertNotEquals(SettingsChangeLockPatternActivity.class.getName(), nextClass());
	}

	@Test
	public void interstitialOnlyWhenSyncFlagIsNotZeroAndParentModeFollowsEitherWay() throws Exception {
		ChimaApplication app = registered();
		introAlreadyShownThreeTimes();
		// The private interstitialAd field shows whether an ad was prepared.
		Field ad = ProfileSelectorActivity.class.getDeclaredField("interstitialAd");
		ad.setAccessible(true);
		// A fresh selector per sync flag: -1 prepares an ad, 0 does not, and the PIN ends in
		// parent mode either way.
		for (int syncFlag : new int[] {-1, 0}) {
			CommonInformation.instance.syncFlag = syncFlag;
			ProfileSelectorActivity selector = selector();
			assertEquals(syncFlag != 0, ad.get(selector) != null);
			unlock(selector, PIN);
			assertEquals(ViewMode.ParentMode, app.getMode());
		}
	}

	@Test
	public void forgottenPinRefusesAWrongCodeAndEmailsThePinOnlyToALinkedDevice() throws Exception {
		ServerStandIn.start();
		registered();
		ProfileSelectorActivity selector = selector();
		selector.onBackPressed();
		// From the PIN dialog the forgot-password link opens the reset dialog, which shows this
		// device's id.
		dialog().findViewById(R.id.forgotPasswordtextView).performClick();
		Dialog reset = dialog();
		assertTrue(reset instanceof PasswordResetDialog && reset.isShowing());
		assertEquals(CommonInformation.instance.getDeviceId(), text(reset, R.id.deviceId));

		for (int id : new int[] {R.id.code_01, R.id.code_02, R.id.code_03})
			((EditText) reset.findViewById(id)).setText("123");
		// 123 typed into each of the three code fields is refused: the error sits on the last
		// field, the dialog stays and nothing starts.
		assertEquals("The code is not valid.", String.valueOf(((EditText) reset.findViewById(R.id.code_03)).getError()));
		assertTrue(reset.isShowing());
		assertNull(nextClass());

		reset.findViewById(R.id.emailMeButton).performClick();
		// Before any account exists, the e-mail button answers with a message dialog saying the
		// device is not linked.
		ServerStandIn.await(() -> dialog() instanceof MessageDialog);
		assertEquals("This device is not linked to an account.", text(dialog(), R.id.message));

		AtomicReference<String> reply = new AtomicReference<>();
		String email = "pin.parent@example.org";
		// Registers an account for this device id; success and error both store the reply, so the
		// await ends either way, and the guid read from it links the device.
		ChimaApplication.getInstance().getApiClient().register(email, "Pat", "Lee", email, "", "secret1",
				CommonInformation.instance.getDeviceId(), new ResponseCallback() {
					public void onSuccess(String response, Object tag) { reply.set(response); }
					public void onError(String response, Object tag) { reply.set(response); }
				});
		ServerStandIn.await(() -> reply.get() != null);
		CommonInformation.instance.setGuid(new JSONObject(reply.get()).getString("guid"));
		// Once linked, the same button ends in the toast that the PIN was sent.
		reset.findViewById(R.id.emailMeButton).performClick();
		ServerStandIn.await(() -> "Your PIN has been sent to your e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void introShowsOnTheFirstThreeUnlocksOnly() throws Exception {
		ChimaApplication app = registered();
		// One selector for all four rounds, so the intro counter carries over between unlocks.
		ActivityController<ProfileSelectorActivity> controller = Robolectric.buildActivity(ProfileSelectorActivity.class).setup();
		for (int unlock = 1; unlock <= 4; unlock++) {
			unlock(controller.get(), PIN);
			boolean intro = dialog() instanceof IntroDialog && dialog().isShowing();
			// The intro shows on unlocks 1 to 3 and not on the fourth.
			assertEquals("unlock " + unlock, unlock <= 3, intro);
			if (intro) {
				assertEquals(ViewMode.ProfileSelection, app.getMode());
				// While the intro shows, the mode is still profile selection; its OK button
				// completes the switch to parent mode.
				dialog().findViewById(R.id.okButton).performClick();
				ShadowLooper.idleMainLooper();
			}
			assertEquals(ViewMode.ParentMode, app.getMode());
			// The selector is paused and resumed before the next round's back press.
			controller.pause().resume();
		}
		// The counter stays at 3 after the fourth unlock.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("show_intro_dialog", 0));
	}

	@Test
	public void birthdayGreetsTheChildThenOpensItsKidHome() throws Exception {
		ChimaApplication app = registered();
		Calendar birthday = Calendar.getInstance();
		// Today's date six years back, so today is the child's birthday.
		birthday.add(Calendar.YEAR, -6);
		// Formatted dd-MM-yyyy, the same form child() stores.
		int ann = child("Ann", new SimpleDateFormat("dd-MM-yyyy").format(birthday.getTime()), 0x800005A0);
		ProfileSelectorActivity selector = selector();
		tapProfile(selector, R.id.childGridFragment, "Ann");
		// On the birthday the tap opens BirthdayWish instead of the kid home.
		Intent wish = next();
		assertEquals(BirthdayWish.class.getName(), wish.getComponent().getClassName());

		AtomicReference<ShadowMediaPlayer> song = new AtomicReference<>();
		// Gives any media source a 1000 ms duration so the song can be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Keeps the shadow of the player the activity creates, so the test can end the song.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> song.set(shadow));
		BirthdayWish activity = Robolectric.buildActivity(BirthdayWish.class, wish).setup().get();
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.childNameTextView)).getText().toString());
		// Ending the song by hand starts the kid home in child mode for Ann and finishes the
		// greeting.
		song.get().invokeCompletionListener();
		assertEquals(ChimaLauncherActivity.class.getName(), nextClass());
		assertEquals(ViewMode.ChildMode, app.getMode());
		assertEquals(ann, app.getCurrentProfileId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addOpensRegisterChildAndRemoveDeletesTheConfirmedChild() throws Exception {
		registered();
		child("Ann", "16-07-2019", 0x800005A0);
		int ben = child("Ben", "16-07-2019", 0x800005A0);
		AddRemoveChildActivity settings = Robolectric.buildActivity(AddRemoveChildActivity.class).setup().get();

		// The add button starts RegisterChildActivity marked as launched from settings.
		settings.findViewById(R.id.add_child_button).performClick();
		Intent add = next();
		assertEquals(RegisterChildActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("LAUNCHED_BY_SETTINGS", false));

		// Removing asks for confirmation, naming the child.
		tapProfile(settings, R.id.removeChildFragment, "Ben");
		Dialog confirm = dialog();
		assertTrue(text(confirm, R.id.message).contains("Ben"));
		confirm.findViewById(R.id.positiveButton).performClick();
		// After confirming, Ben is gone from DataStore and from the profiles table of the all_apps
		// database, read directly.
		assertNull(DataStore.getInstance().getProfile(ben));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("all_apps").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(0, db.rawQuery("select * from profiles where profile_number = ?", new String[] {String.valueOf(ben)}).getCount());
		db.close();
		// The deleted id is kept in the del_profiles preference; after one deletion it holds just
		// that id.
		assertEquals(String.valueOf(ben), PreferenceManager.getDefaultSharedPreferences(settings).getString("del_profiles", ""));
	}

	/** The add button shows only while fewer than 3 children exist. */
	@Test
	public void childCountLimitIsThree() throws Exception {
		registered();
		child("Ann", "16-07-2019", 0x800005A0);
		child("Ben", "16-07-2019", 0x800005A0);
		ActivityController<AddRemoveChildActivity> controller = Robolectric.buildActivity(AddRemoveChildActivity.class).setup();
		// With two children the add button is visible.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.add_child_button).getVisibility());
		child("Cid", "16-07-2019", 0x800005A0);
		// A third child inserted directly hides the button only after the screen resumes.
		controller.pause().resume();
		assertEquals(View.GONE, controller.get().findViewById(R.id.add_child_button).getVisibility());
		tapProfile(controller.get(), R.id.removeChildFragment, "Cid");
		dialog().findViewById(R.id.positiveButton).performClick();
		// Removing one through the dialog shows the button again without a pause and resume.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.add_child_button).getVisibility());
	}

	@Test
	public void kidHomeCameraIsTempAllowedAndItsPhotoBecomesTheAvatar() throws Exception {
		ChimaApplication app = registered();
		int ann = child("Ann", "16-07-2019", 0x800005A0);
		// kidHome() makes the camera resolvable and opens Ann's kid home.
		ChimaLauncherActivity home = kidHome(app, ann).get();

		home.findViewById(R.id.profilePic).performClick();
		Dialog source = dialog();
		assertTrue(source instanceof ProfilePictureDialog);
		source.findViewById(R.id.cameraButton).performClick();
		// The camera button first starts the heart service with command 2 for the camera package;
		// the capture request is read only after that command has run.
		Intent allow = shadowOf(app).getNextStartedService();
		assertEquals(2, allow.getIntExtra("COMMAND", -1));
		assertEquals("com.android.camera", allow.getStringExtra("packageName"));

		// Running the service command with start id 1 leads to the image-capture request.
		Robolectric.buildService(ChimaHeartService.class, allow).startCommand(0, 1);
		Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A successful capture makes the photo at the EXTRA_OUTPUT path Ann's avatar.
		shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals(output.getPath(), DataStore.getInstance().getProfile(ann).getAvatarPath());
	}

	/** The child's kid home, on a device whose camera app also picks from the gallery. */
	static ActivityController<ChimaLauncherActivity> kidHome(ChimaApplication app, int child) {
		// Resolve entries make the camera package answer both the image-capture intent and the
		// gallery pick intent, so either button finds an app.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), camera);
		// The avatar code's media-store calls go to SystemMediaStore.
		Robolectric.setupContentProvider(SystemMediaStore.class, MediaStore.AUTHORITY);
		// Switches to the child and starts the launcher, whose intent next() supplies.
		app.setProfileAndLaunch(child, app, true);
		// The drain loop after this empties started services, so the caller's next
		// getNextStartedService returns the one its own click starts.
		ActivityController<ChimaLauncherActivity> home = Robolectric.buildActivity(ChimaLauncherActivity.class, next()).setup();
		while (shadowOf(app).getNextStartedService() != null);
		return home;
	}

	/** The avatar tapped, then the dialog's camera or gallery button; the heart service lets that app in. */
	static ShadowActivity.IntentForResult pickFromKidHome(ChimaApplication app, ChimaLauncherActivity home, int button) {
		// The avatar tap opens the picture dialog; the chosen button starts a service request,
		// which runs before the camera or gallery request is read.
		home.findViewById(R.id.profilePic).performClick();
		dialog().findViewById(button).performClick();
		Robolectric.buildService(ChimaHeartService.class, shadowOf(app).getNextStartedService()).startCommand(0, 1);
		return shadowOf(home).getNextStartedActivityForResult();
	}

	/** The screen saved and destroyed while the camera is open, the process ended with the path it held, the screen made again. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T remadeAfterTheProcessEnds(ActivityController<T> screen, Class<?> owner, String path) throws Exception {
		Bundle saved = new Bundle();
		// Lifecycle down to destroy, with the state saved into the bundle.
		screen.pause().stop().saveInstanceState(saved).destroy();
		Field field = owner.getDeclaredField(path);
		field.setAccessible(true);
		// The named field must be static, since it is set with a null instance; overwriting it
		// leaves the saved bundle as the only place the rebuilt screen can find the photo path.
		field.set(null, "");
		// Rebuilt with the original intent and the saved bundle.
		return Robolectric.buildActivity((Class<T>) screen.get().getClass(), screen.getIntent()).setup(saved).get();
	}

	@Test
	public void kidHomeCameraPhotoBecomesTheAvatarAfterTheHomeIsRemade() throws Exception {
		ChimaApplication app = registered();
		int ann = child("Ann", "16-07-2019", 0x800005A0);
		ActivityController<ChimaLauncherActivity> home = kidHome(app, ann);
		ShadowActivity.IntentForResult capture = pickFromKidHome(app, home.get(), R.id.cameraButton);
		// The path field overwritten here is ProfilePicGridActivity.imagePath.
		ChimaLauncherActivity again = remadeAfterTheProcessEnds(home, ProfilePicGridActivity.class, "imagePath");
		// The result goes straight to the new instance with the original request code.
		again.onActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(output.getPath(), DataStore.getInstance().getProfile(ann).getAvatarPath());
	}

	@Test
	public void settingsCameraPhotoBecomesTheAvatarAfterTheScreenIsRemade() throws Exception {
		ChimaApplication app = registered();
		app.setProfile(1);
		Robolectric.setupContentProvider(SystemMediaStore.class, MediaStore.AUTHORITY);
		ActivityController<AddRemoveChildActivity> settings = Robolectric.buildActivity(AddRemoveChildActivity.class).setup();
		// Starts the camera from the settings screen directly, with parent 1 as the current
		// profile.
		settings.get().onCameraSelected();
		ShadowActivity.IntentForResult capture = shadowOf(settings.get()).getNextStartedActivityForResult();
		AddRemoveChildActivity again = remadeAfterTheProcessEnds(settings, AddRemoveChildActivity.class, "photoPath");
		// The result carries a null intent, so the photo path must come from the restored state.
		again.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(output.getPath(), DataStore.getInstance().getProfile(1).getAvatarPath());
	}

	/** The media store has no file for the picked image: the avatar stays and the user is told. */
	@Test
	public void galleryPickWithoutAFileIsRefusedOnTheKidHomeAndWhenAddingAChild() throws Exception {
		ChimaApplication app = registered();
		int ann = child("Ann", "16-07-2019", 0x800005A0);
		// A gallery result for a media-store image; SystemMediaStore.query returns null for it, so
		// no file is found.
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		ChimaLauncherActivity home = kidHome(app, ann).get();
		shadowOf(home).receiveResult(pickFromKidHome(app, home, R.id.galleryButton).intent, Activity.RESULT_OK, picked);
		assertEquals(app.getString(R.string.could_not_set_profile_pic), ShadowToast.getTextOfLatestToast());
		// Ann's avatar stays unset.
		assertNull(DataStore.getInstance().getProfile(ann).getAvatarPath());

		// Clears recorded toasts so the next check sees only the form's toast.
		ShadowToast.reset();
		// The add button's started RegisterChildActivity intent, popped by next(), builds the
		// form.
		Robolectric.buildActivity(AddRemoveChildActivity.class).setup().get().findViewById(R.id.add_child_button).performClick();
		RegisterChildActivity form = Robolectric.buildActivity(RegisterChildActivity.class, next()).setup().get();
		form.findViewById(R.id.profilePic).performClick();
		dialog().findViewById(R.id.galleryButton).performClick();
		// The same picked image on the form ends in the same toast.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		assertEquals(app.getString(R.string.could_not_set_profile_pic), ShadowToast.getTextOfLatestToast());
	}

	/** Android turns a camera's file:// output into the media store's answer to scan_file; Robolectric has no media store. */
	public static class SystemMediaStore extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
