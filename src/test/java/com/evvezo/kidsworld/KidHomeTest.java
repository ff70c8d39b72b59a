/*
 * kidHome registers a family through the ProfilesTest helpers and adds the child Ann. It stores
 * each requested app as an AppDownload row with a launchable main activity, links the apps to Ann,
 * and builds the kid home she is launched into. Tests then tap grid cells through tapApp and read
 * the outcome from the usage table, the started-service queue, dialogs and the next started
 * activity. kidHome drains the service queue first, so a later getNextStartedService shows only
 * what a tap started.
 */
package com.evvezo.kidsworld;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.SettingsSubscriptionActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.PasswordDialog;
import com.evvezo.kidsworld.dialogs.SubscriptionDialog;
import com.evvezo.kidsworld.fragments.AdFragment;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.evvezo.kidsworld.ProfilesTest.PIN;
import static com.evvezo.kidsworld.ProfilesTest.child;
import static com.evvezo.kidsworld.ProfilesTest.dialog;
import static com.evvezo.kidsworld.ProfilesTest.introAlreadyShownThreeTimes;
import static com.evvezo.kidsworld.ProfilesTest.nextClass;
import static com.evvezo.kidsworld.ProfilesTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kid home: a child's apps by category, launching within the time budget, the game-library gate, the banner. */
@RunWith(RobolectricTestRunner.class)
public class KidHomeTest {

	/**
	 * Both are set by kidHome; ann is the child's profile id, which appears in the expected usage
	 * rows.
	 */
	private ChimaApplication app;
	private int ann;

	/** Ann's apps as the parent's categorising and filtering leave them; each package can be launched. */
	private ChimaLauncherActivity kidHome(String[]... apps) throws Exception {
		app = registered();
		ann = child("Ann", "16-07-2019", 0x800005A0);
		ArrayList<AppDownload> rows = new ArrayList<>();
		ArrayList<String> annApps = new ArrayList<>();
		// Each row is {package, category name, status name}; category and status go through
		// valueOf, so a misspelt name throws IllegalArgumentException.
		for (String[] row : apps) {
			AppDownload download = new AppDownload();
			download.packageName = row[0];
			download.name = row[0];
			download.category = AppCategory.valueOf(row[1]);
			download.status = DownloadStatus.valueOf(row[2]);
			rows.add(download);
			annApps.add(row[0]);
			// Each package gets a Main activity with a MAIN/LAUNCHER filter, so the shadow
			// PackageManager can resolve a launch intent for it.
			ComponentName main = new ComponentName(row[0], row[0] + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		}
		DataStore.getInstance().upsertApplications(rows);
		// Only the package names are linked to Ann, after the app rows exist.
		DataStore.getInstance().replaceProfileApps(ann, annApps);
		app.setProfileAndLaunch(ann, app, true);
		// The home is built from the intent that ProfilesTest.next returns after
		// setProfileAndLaunch. The empty-bodied loop then pops every service started during setup.
		ChimaLauncherActivity home = Robolectric.buildActivity(ChimaLauncherActivity.class, ProfilesTest.next()).setup().get();
		while (shadowOf(app).getNextStartedService() != null);
		return home;
	}

	private static GridView grid(ChimaLauncherActivity home) {
		return (GridView) home.findViewById(R.id.gridview);
	}

	private static List<String> shown(ChimaLauncherActivity home) {
		List<String> packages = new ArrayList<>();
		for (int i = 0; i < grid(home).getAdapter().getCount(); i++)
			packages.add(((AppDownload) grid(home).getAdapter().getItem(i)).packageName);
		return packages;
	}

	private static void tapApp(ChimaLauncherActivity home, String packageName) {
		// indexOf gives the adapter position; idling the main looper runs any work the click
		// posts.
		int position = shown(home).indexOf(packageName);
		grid(home).performItemClick(grid(home).getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The usage rows, as "EVENT_TYPE package user". */
	private List<String> usage() {
		List<String> rows = new ArrayList<>();
		// Reads the usage table straight from the all_apps database file, read-only, without going
		// through DataStore.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("all_apps").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select event_type, package_name, user_id from usage", null);
		while (cursor.moveToNext())
			rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2));
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void kidHomeShowsTheChildsInstalledAppsOfTheChosenTabAndBackReturnsToSelection() throws Exception {
		ChimaLauncherActivity home = kidHome(new String[] {"org.example.letters", "education", "installed"},
				new String[] {"org.example.paint", "creativity", "installed"},
				new String[] {"org.example.draw", "creativity", "downloaded"});
		// Only installed apps of the default education tab show; the downloaded draw app stays
		// hidden under creativity too.
		assertEquals(Arrays.asList("org.example.letters"), shown(home));

		home.findViewById(R.id.creativity_button).performClick();
		assertEquals(Arrays.asList("org.example.paint"), shown(home));
		assertTrue(home.findViewById(R.id.creativity_button).isSelected());
		home.findViewById(R.id.entertainment_button).performClick();
		assertEquals(Arrays.asList(), shown(home));

		// Back from the kid home opens the profile selector and switches the mode to
		// ProfileSelection.
		home.onBackPressed();
		assertEquals(ProfileSelectorActivity.class.getName(), nextClass());
		assertEquals(ViewMode.ProfileSelection, app.getMode());
	}

	@Test
	public void appWithinItsBudgetIsRecordedAndLaunchedThroughTheHeartService() throws Exception {
		ChimaLauncherActivity home = kidHome(new String[] {"org.example.letters", "education", "installed"});
		tapApp(home, "org.example.letters");

		// A tap within budget writes one APP_LAUNCH row for Ann and starts ChimaHeartService with
		// COMMAND 3 and the package, rather than opening the app directly.
		assertEquals(Arrays.asList("APP_LAUNCH org.example.letters " + ann), usage());
		Intent heart = shadowOf(app).getNextStartedService();
		assertEquals(3, heart.getIntExtra("COMMAND", -1));
		assertEquals("org.example.letters", heart.getStringExtra("packageName"));
	}

	@Test
	public void appWithNoTimeLeftIsRefusedWithTheCannotPlayDialog() throws Exception {
		ChimaLauncherActivity home = kidHome(new String[] {"org.example.letters", "education", "installed"});
		// Ann's remaining time is rewritten with today's date so the tapped education app has none
		// left.
		DataStore.getInstance().updateRemainingTime(ann, 0, 1800, 1800, Calendar.getInstance().get(Calendar.DATE));
		// Every source the shadow MediaPlayer is given reports a 500 ms duration, since
		// Robolectric's MediaPlayer needs media info for a source before it can use it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		tapApp(home, "org.example.letters");

		// The refusal writes APP_START_FAILED_NO_TIME, starts no service and shows the dialog
		// under the tag fragment_edit_name.
		assertEquals(Arrays.asList("APP_START_FAILED_NO_TIME org.example.letters " + ann), usage());
		assertNull(shadowOf(app).getNextStartedService());
		DialogFragment cannotPlay = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		assertEquals("Your play time for this category is over for today.",
				((TextView) cannotPlay.getView().findViewById(R.id.message)).getText().toString());
	}

	/** Library games launch while syncFlag is 0, else ask to subscribe; "Try" and the right PIN open the subscription screen in parent mode. */
	@Test
	public void gameLibraryGateAsksToSubscribeUnlessSyncFlagIsZero() throws Exception {
		ChimaLauncherActivity home = kidHome(new String[] {"com.evvezo.epgamelibrary.puzzles", "entertainment", "installed"});
		home.findViewById(R.id.entertainment_button).performClick();
		// syncFlag is saved and set to 0 for the first tap, then restored before the gated tap.
		int syncFlag = CommonInformation.instance.syncFlag;
		CommonInformation.instance.syncFlag = 0;
		tapApp(home, "com.evvezo.epgamelibrary.puzzles");
		assertEquals(Arrays.asList("APP_LAUNCH com.evvezo.epgamelibrary.puzzles " + ann), usage());
		assertEquals(3, shadowOf(app).getNextStartedService().getIntExtra("COMMAND", -1));

		CommonInformation.instance.syncFlag = syncFlag;
		// After introAlreadyShownThreeTimes, the gated tap shows SubscriptionDialog, writes no
		// second usage row and starts no service.
		introAlreadyShownThreeTimes();
		tapApp(home, "com.evvezo.epgamelibrary.puzzles");
		Dialog subscribe = dialog();
		assertTrue(subscribe instanceof SubscriptionDialog && subscribe.isShowing());
		assertEquals(1, usage().size());
		assertNull(shadowOf(app).getNextStartedService());
		subscribe.findViewById(R.id.tryButton).performClick();
		Dialog pinDialog = dialog();
		assertTrue(pinDialog instanceof PasswordDialog && pinDialog.isShowing());
		((EditText) pinDialog.findViewById(R.id.pinEditText)).setText(PIN);
		// The right PIN in PasswordDialog opens SettingsSubscriptionActivity and switches the app
		// to ParentMode.
		pinDialog.findViewById(R.id.okButton).performClick();
		assertEquals(SettingsSubscriptionActivity.class.getName(), nextClass());
		assertEquals(ViewMode.ParentMode, app.getMode());
	}

	/** The profile selector holds the banner fragment, which shows its AdView. */
	@Test
	public void profileSelectorShowsTheBanner() throws Exception {
		registered();
		ProfileSelectorActivity selector = ProfilesTest.selector();
		// The banner fragment is found in the selector by its container id adFragment.
		AdFragment banner = (AdFragment) selector.getSupportFragmentManager().findFragmentById(R.id.adFragment);
		assertNotNull(banner.getView().findViewById(R.id.adView));
	}
}
