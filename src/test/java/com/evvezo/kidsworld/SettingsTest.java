package com.evvezo.kidsworld;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.evvezo.kidsworld.activities.CategorizeInstalledAppsActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.RegistrationSubscribeActivity;
import com.evvezo.kidsworld.activities.SettingsActivity;
import com.evvezo.kidsworld.activities.SettingsChangeLockPatternActivity;
import com.evvezo.kidsworld.activities.SettingsCommonOptionsActivity;
import com.evvezo.kidsworld.activities.SettingsHelpActivity;
import com.evvezo.kidsworld.activities.SettingsPhoneCallHandling;
import com.evvezo.kidsworld.activities.SettingsSubscriptionActivity;
import com.evvezo.kidsworld.billing.BillingService;
import com.evvezo.kidsworld.common.ChildRingerMode;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.services.ChimaHeartService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The parent PIN that registerFamily stores for profile 1.
	 */
	static final String PIN = "1234";

	/** Walks the set-up steps to the registered state and stores the parent (profile 1, PIN 1234) and one child; returns the child's id. */
	static int registerFamily(LockType lock) {
		ChimaApplication app = ChimaApplication.getInstance();
		// Each navigateNext call advances the wizard by one step, as finishing that step's screen
		// would, until the app counts as fully registered.
		while (!app.isFullyRegistered()) {
			app.navigateNext(app);
		}
		// The parent is inserted first, so that it gets id 1, the id that setPassword below and
		// the tests use for it.
		DataStore.getInstance().insertProfile(new ParentProfile(0, "", "Parent", "", null, "parent@example.com", lock, false));
		DataStore.getInstance().setPassword(1, PIN);
		int child = DataStore.getInstance().insertProfile(
				new ChildProfile(0, "Mia", null, "01-05-2019", false, 60, 30, 30, 0x800005A0));
		// Drops the screens the wizard started, so the first nextActivity call in a test sees only
		// what that test triggers.
		shadowOf(app).clearNextStartedActivities();
		return child;
	}

	/**
	 * Each call takes one entry off the started-activities queue; it returns null when the app has
	 * started nothing more.
	 */
	static String nextActivity() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Before
	public void setUp() throws Exception {
		// Without this, CommonInformation and AppTimeManager would keep state from the previous
		// test.
		TestApp.freshApp();
	}

	@Test
	public void settingsHubOpensItsScreensOnlyInParentMode() {
		registerFamily(LockType.TYPE_PIN);
		// Selecting profile 1, the parent, puts the app in parent mode, which lets the hub open
		// below.
		ChimaApplication.getInstance().setProfile(1);
		// The launcher shows the profile selector, the main entry, and the hub under its own label.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launch, 0);
		// Launcher entries are checked by index, so both their order and the hub's own label are
		// part of the test.
		assertEquals(ProfileSelectorActivity.class.getName(), entries.get(0).activityInfo.name);
		assertEquals(SettingsActivity.class.getName(), entries.get(1).activityInfo.name);
		assertEquals(app.getString(R.string.settings_title), entries.get(1).loadLabel(app.getPackageManager()).toString());
		launch.setClassName(app, SettingsActivity.class.getName());
		// setup() takes the hub through create, start and resume, so its click handlers are in
		// place.
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
		hub.findViewById(R.id.view_child_reports).performClick();
		Intent reports = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsCommonOptionsActivity.class.getName(), reports.getComponent().getClassName());
		assertEquals("VIEW_CHILD_PROGRESS", reports.getStringExtra("settings_option"));
		// 'Child mode' leaves parent mode for the profile selection, with the heart service.
		hub.findViewById(R.id.setchildmodehome).performClick();
		assertEquals(ProfileSelectorActivity.class.getName(), nextActivity());
		assertEquals(ViewMode.ProfileSelection, ChimaApplication.getInstance().getMode());
		assertEquals(ChimaHeartService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Outside parent mode the hub closes at once and leads to the profile selector's parent unlock.
		SettingsActivity locked = Robolectric.buildActivity(SettingsActivity.class, launch).create().get();
		assertTrue(locked.isFinishing());
		assertEquals(ProfileSelectorActivity.class.getName(), nextActivity());
	}

	@Test
	public void parentNamePinAndScreenOffSettingAreSaved() {
		registerFamily(LockType.TYPE_PATTERN);
		SettingsChangeLockPatternActivity screen = Robolectric.buildActivity(SettingsChangeLockPatternActivity.class).setup().get();
		EditText name = screen.findViewById(R.id.parentNameEditText);
		name.setText("Alex");
		// The name is saved from the editor's Done action alone; no button is clicked.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Alex", DataStore.getInstance().getProfile(1).getName());
		assertEquals(screen.getString(R.string.parent_name_changed, "Alex"), ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.pin).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText pin = dialog.findViewById(R.id.pinEditText);
		// Two different entries are refused and start over.
		pin.setText("1111");
		dialog.findViewById(R.id.okButton).performClick();
		pin.setText("2222");
		dialog.findViewById(R.id.okButton).performClick();
		assertEquals(screen.getString(R.string.pin_does_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals(LockType.TYPE_PATTERN, DataStore.getInstance().getProfile(1).getLockType());
		// A matching pair saves the PIN and switches the parent's lock from pattern to PIN, then
		// closes the dialog.
		pin.setText("2468");
		dialog.findViewById(R.id.okButton).performClick();
		pin.setText("2468");
		dialog.findViewById(R.id.okButton).performClick();
		ParentProfile parent = (ParentProfile) DataStore.getInstance().getProfile(1);
		assertTrue(parent.checkPassword("2468"));
		assertEquals(LockType.TYPE_PIN, parent.getLockType());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The tap stores true under the screen-off key; false is only the fallback when the key is
		// missing.
		screen.findViewById(R.id.defaultChild).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("profileselector_on_screen_off", false));
	}

	@Test
	public void childProgressOpensTheReportsPageForThisDevice() throws Exception {
		// Starts the server on the first call only; after that, the port system property makes
		// start() return at once.
		ServerStandIn.start();
		int child = registerFamily(LockType.TYPE_PIN);
		SettingsCommonOptionsActivity screen = Robolectric.buildActivity(SettingsCommonOptionsActivity.class,
				new Intent().putExtra("settings_option", "VIEW_CHILD_PROGRESS")).setup().get();
		GridView grid = screen.findViewById(R.id.profiles_grid);
		// The child's grid position is not assumed: the loop looks up the item whose id equals the
		// stored child's.
		int position = 0;
		while (((com.evvezo.kidsworld.model.Profile) grid.getAdapter().getItem(position)).getId() != child) {
			position++;
		}
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CommonInformation info = CommonInformation.instance;
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The page address carries this device's id and hash, both read from CommonInformation.
		assertEquals("https://www.kidsportal.example/reports?device=" + info.getDeviceId() + "&hash=" + info.deviceHash,
				browser.getDataString());
	}

	@Test
	public void phoneCallPolicyIsSavedAndReloaded() {
		// No registration is needed: the phone call screen works on a fresh app.
		SettingsPhoneCallHandling screen = Robolectric.buildActivity(SettingsPhoneCallHandling.class).setup().get();
		screen.findViewById(R.id.no_restrictions).performClick();
		screen.findViewById(R.id.saveButton).performClick();
		assertEquals("NO_RESTRICTIONS", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("child_ringer_mode", null));
		// The choice is stored in preferences and also applied to the in-memory CommonInformation.
		assertEquals(ChildRingerMode.NO_RESTRICTIONS, CommonInformation.instance.childRingerMode);
		assertEquals(screen.getString(R.string.saved_call_settings), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpMailsSupportAndUpdatesFromTheServer() throws Exception {
		ServerStandIn.start();
		ActivityController<SettingsHelpActivity> screen = Robolectric.buildActivity(SettingsHelpActivity.class).setup();
		SettingsHelpActivity help = screen.get();
		help.findViewById(R.id.emailTextView).performClick();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@maker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The check runs on a network thread, so right after the tap the label still shows the
		// checking text.
		help.findViewById(R.id.updateButton).performClick();
		TextView progress = help.findViewById(R.id.updateProgressInfo);
		String checking = help.getString(R.string.settings_help_update_checking);
		assertEquals(checking, progress.getText().toString());
		// Polls up to 150 times, 100 ms apart, about 15 s in all, idling the main looper so the
		// reply can update the label.
		ServerStandIn.await(() -> !checking.equals(progress.getText().toString()));
		// The reply went through (no error text): all up to date, or the app the server pushed is downloading.
		String shown = progress.getText().toString();
		// The text shown is passed as the failure message, so a failing run reports what the
		// screen actually displayed.
		assertTrue(shown, shown.equals(help.getString(R.string.settings_help_update_complete))
				|| shown.equals(help.getString(R.string.settings_help_update_x_apps_downloading, 1)));
		// Takes the screen through its remaining lifecycle steps before the test ends.
		screen.pause().stop().destroy();
	}

	@Test
	public void subscriptionStatusShowsNotSubscribedWhenTheStoreAnswersUnpaid() {
		SettingsSubscriptionActivity screen = Robolectric.buildActivity(SettingsSubscriptionActivity.class).setup().get();
		// Opening the screen starts BillingService; the test then runs that service by hand.
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BillingService.class.getName(), check.getComponent().getClassName());
		// Start id 1; the store answers unpaid while MarketBillingService's paid-for-tests flag is
		// false.
		Robolectric.buildService(BillingService.class, check).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		// syncFlag -1 is how the unpaid answer shows in CommonInformation; the screen then shows
		// the not-subscribed line and the Try button.
		assertEquals(-1, CommonInformation.instance.syncFlag);
		assertEquals(screen.getString(R.string.subscription_line1),
				((TextView) screen.findViewById(R.id.subscription_line_1)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.subTry).getVisibility());
	}

	/** The wizard shows the subscribe screen after the first child; Skip, or a finished purchase, goes on to categorising apps. */
	@Test
	public void subscribingDuringSetupGoesOnOnlyOncePaidOrSkipped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChimaApplication chima = ChimaApplication.getInstance();
		// ADD_CHILD followed by navigateNext brings the wizard to the step after adding the first
		// child.
		chima.navigate(NavigationAction.ADD_CHILD, app);
		shadowOf(app).clearNextStartedActivities();
		chima.navigateNext(app);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(RegistrationSubscribeActivity.class.getName(), shown.getComponent().getClassName());
		RegistrationSubscribeActivity screen = Robolectric.buildActivity(RegistrationSubscribeActivity.class, shown).setup().get();
		screen.findViewById(R.id.subSkip).performClick();
		// Skip asks for confirmation in a dialog; only its skip button moves the wizard on to
		// categorising apps.
		ShadowDialog.getLatestDialog().findViewById(R.id.skipButton).performClick();
		assertEquals(CategorizeInstalledAppsActivity.class.getName(), nextActivity());

		// The wizard is brought back to the subscribe step, and the queue is cleared afterwards,
		// so the reused screen starts with no pending activity.
		chima.navigate(NavigationAction.ADD_CHILD, app);
		chima.navigateNext(app);
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.subTry).performClick();
		Robolectric.buildService(BillingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(-1, CommonInformation.instance.syncFlag);
		// An unpaid answer leaves the wizard on the subscribe screen: no next activity is started.
		assertNull(nextActivity());
		// The paid flag is static, so the finally block turns it off again and later tests still
		// see an unpaid store.
		MarketBillingService.setPaidForTests(true);
		try {
			screen.findViewById(R.id.subTry).performClick();
			// Start id 2 keeps this command separate from the first billing run.
			Robolectric.buildService(BillingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
			// syncFlag turns 0 only after the paid result has gone through the server, so the test
			// waits for it before checking that the wizard moved on.
			ServerStandIn.await(() -> CommonInformation.instance.syncFlag == 0);
			assertEquals(CategorizeInstalledAppsActivity.class.getName(), nextActivity());
		} finally {
			MarketBillingService.setPaidForTests(false);
		}
	}
}
