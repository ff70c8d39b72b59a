package com.evvezo.kidsworld;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TimePicker;

import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.EditTimersActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.model.UsageEvent;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.modes.AppTimeManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time budgets and play windows, the timers editor, resume after a restart, screen-off and shutdown. */
@RunWith(RobolectricTestRunner.class)
public class TimersTest {

	private static final TimeZone ZONE = TimeZone.getDefault();
	private ChimaApplication app;
	private int child;

	/** The app reads the local time of day through Calendar: the zone is chosen so that it is now minuteOfDay. */
	static void setLocalTime(int minuteOfDay) {
		int offset = minuteOfDay - (int) (System.currentTimeMillis() / 60000 % 1440);
		setZone(offset > 720 ? offset - 1440 : offset <= -720 ? offset + 1440 : offset);
	}

	/** Moves the local clock 14 hours on or back, so that it is another day, at 02:00 or 22:00. */
	static void setAnotherDay() {
		int offset = TimeZone.getDefault().getRawOffset() / 60000;
		setZone(offset < 600 ? offset + 840 : offset - 840);
	}

	private static void setZone(int offset) {
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%s%02d:%02d",
				offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	static int addChild(String name, int monthsOld, int maxMinutes) {
		Calendar dob = Calendar.getInstance();
		dob.add(Calendar.MONTH, -monthsOld);
		return DataStore.getInstance().insertProfile(new ChildProfile(0, name, "", new SimpleDateFormat("dd-MM-yyyy",
				Locale.ENGLISH).format(dob.getTime()), false, maxMinutes, maxMinutes, maxMinutes, Integer.MIN_VALUE + 1440));
	}

	/** Completes the first-run flow as its screens do, then forgets the screens it opened. */
	static void register(ChimaApplication app) {
		while (!app.isFullyRegistered()) {
			app.navigateNext(app);
		}
		shadowOf(app).clearNextStartedActivities();
	}

	static AppDownload app(String packageName) {
		return (AppDownload) DataStore.getInstance().getAppsByPackageName(packageName).get(0);
	}

	@Before
	public void setUp() throws Exception {
		app = TestApp.freshApp();
		setLocalTime(12 * 60);
		child = addChild("Mia", 60, 10);
	}

	@After
	public void tearDown() throws Exception {
		AppTimeManager.getInstance().stopCurrentApp();
		TimeZone.setDefault(ZONE);
		TestApp.settle(app);
	}

	private ChildProfile profile() {
		return (ChildProfile) DataStore.getInstance().getProfile(child);
	}

	private static int today() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Seconds from now until the heart service alarm, or -1 when none is set. */
	private long alarmInSeconds() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		return alarm == null ? -1 : Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0);
	}

	private boolean start(String packageName, long secondsAgo) {
		return AppTimeManager.getInstance().tryStartApp(app(packageName), System.currentTimeMillis() - 1000 * secondsAgo);
	}

	@Test
	public void gameStoppedAndKidHomeReopenedWhenTimeRunsOut() throws Exception {
		CommonInformation.instance.isFirmwareVersion = true;
		app.setProfile(child);
		DataStore.getInstance().updateRemainingTime(child, 600, 600, 91, today());
		// Played for 90 s of the 91 s left: the time check stops it a second later.
		assertTrue(start("com.evvezo.epgamelibrary.memory", 90));
		ServerStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(ChimaLauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, profile().getRemEnTime());
		assertEquals(600, profile().getRemEduTime());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent -> "com.evvezo.epservices.action.END_APP"
				.equals(sent.getAction()) && "com.evvezo.epgamelibrary.memory".equals(sent.getStringExtra("packageName"))));
		UsageEvent usage = (UsageEvent) DataStore.getInstance().getUsageEvents().get(0);
		assertEquals("com.evvezo.epgamelibrary.memory", usage.packageName);
		// About 91 s of play, kept in milliseconds.
		assertEquals(91000, usage.durationMillis, 2000);
	}

	@Test
	public void timeBudgetsPerCategoryAndDay() {
		app.setProfile(child);
		DataStore.getInstance().updateRemainingTime(child, 600, 600, 0, today());
		// Entertainment is used up today; education still has 600 s.
		assertFalse(start("com.evvezo.epgamelibrary.memory", 0));
		assertEquals(-1, alarmInSeconds());
		assertTrue(start("com.evvezo.epgamelibrary.shapes", 100));
		// Alarm at min(time left, time to the window change): 500 s, the window is the whole day.
		assertEquals(500, alarmInSeconds(), 2);
		AppTimeManager.getInstance().stopCurrentApp();
		assertEquals(500, profile().getRemEduTime());
		assertEquals(600, profile().getRemCrTime());
		assertEquals(-1, alarmInSeconds());
		// Next day, with the same profile still loaded: the budgets are full again.
		setAnotherDay();
		assertTrue(start("com.evvezo.epgamelibrary.memory", 0));
		assertEquals(600, profile().getRemEnTime());
		assertEquals(today(), profile().getLastPlayedDay());
		// A profile loaded with yesterday's used-up budget gets today's.
		AppTimeManager.getInstance().stopCurrentApp();
		DataStore.getInstance().updateRemainingTime(child, 0, 0, 0, today() % 28 + 1);
		app.setProfile(child);
		assertEquals(600, profile().getRemCrTime());
	}

	/** Sets the child's window in the timers editor as the parent would; "allow" means play only then. */
	private void saveWindow(Boolean allowOnly, int fromHour, int fromMinute, int toHour, int toMinute) {
		ActivityController<EditTimersActivity> editor = Robolectric.buildActivity(EditTimersActivity.class,
				new Intent(app, EditTimersActivity.class).putExtra("userId", child)).setup();
		EditTimersActivity activity = editor.get();
		if (allowOnly == null) {
			editor.pause().stop().destroy();
			return;
		}
		if (!((android.widget.CheckBox) activity.findViewById(R.id.rangeSet)).isChecked()) {
			activity.findViewById(R.id.rangeSet).performClick();
		}
		activity.findViewById(allowOnly ? R.id.allowRange : R.id.disallowRange).performClick();
		TimePicker from = (TimePicker) activity.findViewById(R.id.rangeFrom);
		TimePicker to = (TimePicker) activity.findViewById(R.id.rangeTo);
		from.setCurrentHour(fromHour);
		from.setCurrentMinute(fromMinute);
		to.setCurrentHour(toHour);
		to.setCurrentMinute(toMinute);
		editor.pause().stop().destroy();
	}

	@Test
	public void playWindowsSetInTheEditorAreEnforced() {
		DataStore.getInstance().setMaxTimes(child, 7200, 7200, 7200);
		// It is 12:00. Play allowed only 11:00-13:00: the game runs until 13:00 at the latest.
		saveWindow(true, 11, 0, 13, 0);
		app.setProfile(child);
		assertTrue(start("com.evvezo.epgamelibrary.memory", 0));
		assertEquals(3660, alarmInSeconds(), 61);
		AppTimeManager.getInstance().stopCurrentApp();
		// Reopening the editor and leaving it keeps the choice.
		saveWindow(null, 0, 0, 0, 0);
		app.setProfile(child);
		assertTrue(start("com.evvezo.epgamelibrary.memory", 0));
		AppTimeManager.getInstance().stopCurrentApp();
		// Play blocked 11:00-13:00: refused, and the child goes back to the profile selection.
		saveWindow(false, 11, 0, 13, 0);
		app.setProfile(child);
		assertFalse(start("com.evvezo.epgamelibrary.memory", 0));
		assertEquals(ViewMode.ProfileSelection, app.getMode());
		// Play blocked 12:30-13:00: runs until 12:30.
		saveWindow(false, 12, 30, 13, 0);
		app.setProfile(child);
		assertTrue(start("com.evvezo.epgamelibrary.memory", 0));
		assertEquals(1860, alarmInSeconds(), 61);
		// Play allowed only 12:30-13:00: refused now.
		AppTimeManager.getInstance().stopCurrentApp();
		saveWindow(true, 12, 30, 13, 0);
		app.setProfile(child);
		assertFalse(start("com.evvezo.epgamelibrary.memory", 0));
	}

	@Test
	public void editLimitsSavedOnlyWithValidRange() {
		ActivityController<EditTimersActivity> editor = Robolectric.buildActivity(EditTimersActivity.class,
				new Intent(app, EditTimersActivity.class).putExtra("userId", child)).setup();
		EditTimersActivity activity = editor.get();
		((EditText) activity.findViewById(R.id.educationTimer)).setText("45");
		((EditText) activity.findViewById(R.id.entertainmentTimer)).setText("20");
		editor.pause();
		assertEquals(app.getString(R.string.settings_change_timers_saved), ShadowToast.getTextOfLatestToast());
		ChildProfile saved = (ChildProfile) new DataStore(app).getProfile(child);
		assertEquals(45, saved.getMaxEduTime());
		assertEquals(20, saved.getMaxEnTime());
		assertEquals(2700, saved.getRemEduTime());
		assertEquals(1200, saved.getRemEnTime());
		// A window that ends before it starts saves nothing.
		editor.resume();
		activity.findViewById(R.id.rangeSet).performClick();
		((TimePicker) activity.findViewById(R.id.rangeFrom)).setCurrentHour(14);
		((TimePicker) activity.findViewById(R.id.rangeTo)).setCurrentHour(9);
		((EditText) activity.findViewById(R.id.educationTimer)).setText("5");
		editor.pause();
		assertEquals(app.getString(R.string.invalid_time_range), ShadowToast.getTextOfLatestToast());
		saved = (ChildProfile) new DataStore(app).getProfile(child);
		assertEquals(45, saved.getMaxEduTime());
		assertFalse(saved.hasTimeRestriction());
		// The editor for a child that no longer exists opens empty and is left without a crash.
		Robolectric.buildActivity(EditTimersActivity.class, new Intent(app, EditTimersActivity.class).putExtra("userId", child + 1))
				.setup().pause();
	}

	private void restartProcess(String bootId, long gameStartedAt) throws Exception {
		new ResumeState(app).prefs.edit().putInt("profile_id", child).putString("package_name", "com.evvezo.epgamelibrary.memory")
				.putLong("app_start_time", gameStartedAt).commit();
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastBootId", bootId).commit();
		Field timeManager = AppTimeManager.class.getDeclaredField("instance");
		timeManager.setAccessible(true);
		timeManager.set(null, null);
		app.onCreate();
	}

	@Test
	public void timedGameResumedAfterRestartInTheSameBootOnly() throws Exception {
		restartProcess("an earlier boot", System.currentTimeMillis() - 60_000);
		assertFalse(new ResumeState(app).shouldResume());
		assertEquals(-1, alarmInSeconds());
		assertNotEquals(ViewMode.ChildMode, app.getMode());

		restartProcess(CommonInformation.readBootId(), System.currentTimeMillis() - 60_000);
		assertEquals(child, app.getCurrentProfileId());
		assertEquals(ViewMode.ChildMode, app.getMode());
		assertEquals(540, alarmInSeconds(), 2);
		// The minute played before the restart counts.
		AppTimeManager.getInstance().stopCurrentApp();
		assertEquals(540, profile().getRemEnTime(), 1);
	}

	@Test
	public void gameStoppedOnScreenOffAndOnShutdown() {
		register(app);
		app.setProfile(child);
		assertTrue(start("com.evvezo.epgamelibrary.memory", 30));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(570, profile().getRemEnTime(), 1);
		assertEquals("com.evvezo.epgamelibrary.memory", shadowOf(app.getSystemService(android.app.ActivityManager.class)).getBackgroundPackage());
		assertEquals(ProfileSelectorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ViewMode.ProfileSelection, app.getMode());

		app.setProfile(child);
		assertTrue(start("com.evvezo.epgamelibrary.shapes", 20));
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ShadowLooper.idleMainLooper();
		assertEquals(580, profile().getRemEduTime(), 1);
		assertEquals(-1, alarmInSeconds());
	}
}
