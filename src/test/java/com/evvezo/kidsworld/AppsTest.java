/*
 * Robolectric tests that drive the app's screens, install receiver and server-response handler,
 * then read the results back from DataStore. Children are added through TimersTest.addChild, and
 * the age-range tests compare its second number with ranges given in months. Broadcasts are first
 * checked against the manifest and then handed to AppInstallReceiver directly. The tests that
 * involve the server wait on ServerStandIn for replies that arrive later.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evvezo.kidsworld.activities.ApplicationFilteringActivity;
import com.evvezo.kidsworld.activities.CategorizeInstalledAppsActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.SettingsApplicationFiltering;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.AssignAppsDialogActivity;
import com.evvezo.kidsworld.listeners.PackageResponseHandler;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.receivers.AppInstallReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which apps each child may use, install and remove, the parent's and the server's categories. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	private ChimaApplication app;

	@Before
	public void setUp() throws Exception {
		// Each test gets its application from TestApp.freshApp before any child or app is added.
		app = TestApp.freshApp();
	}

	private static ArrayList apps(int child) {
		// Returns the profile's package names; the tests compare it with ordered lists, so the
		// store's order matters.
		return DataStore.getInstance().getProfileApps(child);
	}

	private static AppCategory category(String packageName) {
		// Reads the stored category of the app with that package through TimersTest.app.
		return TimersTest.app(packageName).category;
	}

	@Test
	public void parentPicksAppsForChild() {
		int mia = TimersTest.addChild("Mia", 60, 30);
		ActivityController<ApplicationFilteringActivity> screen = Robolectric.buildActivity(ApplicationFilteringActivity.class,
				new Intent(app, ApplicationFilteringActivity.class).putExtra("userId", mia)).setup();
		Activity activity = screen.get();
		// Shapes and Colours is picked first; the search below hides it, but the pick is still
		// saved.
		shadowOf((ListView) activity.findViewById(R.id.educationListview)).clickFirstItemContainingText("Shapes and Colours");
		ListView entertainment = (ListView) activity.findViewById(R.id.entertainmentListview);
		shadowOf(entertainment).clickFirstItemContainingText("Memory Match");
		// The second click on Memory Match undoes the first, so it is absent from the saved list.
		shadowOf(entertainment).clickFirstItemContainingText("Memory Match");
		((EditText) activity.findViewById(R.id.searchView)).setText("paint");
		// Lets the filtering triggered by the text change run before the list counts are read.
		ShadowLooper.idleMainLooper();
		ListView creativity = (ListView) activity.findViewById(R.id.creativityListview);
		assertEquals(1, creativity.getCount());
		assertEquals(0, ((ListView) activity.findViewById(R.id.educationListview)).getCount());
		shadowOf(creativity).clickFirstItemContainingText("Paint Box");
		// The saved list is checked only after pause, so the choices must be stored by then.
		screen.pause();
		assertEquals(Arrays.asList("com.evvezo.epgamelibrary.shapes", "com.evvezo.epgamelibrary.paintbox"), apps(mia));
		// The screen for a child that no longer exists opens empty and is left without a crash.
		Robolectric.buildActivity(ApplicationFilteringActivity.class,
				new Intent(app, ApplicationFilteringActivity.class).putExtra("userId", mia + 1)).setup().pause();
	}

	@Test
	public void appFilteringHubLeadsOn() {
		// Mia is added first, so Leo is not the only tile and the click by text must pick the
		// right child.
		TimersTest.addChild("Mia", 60, 30);
		int leo = TimersTest.addChild("Leo", 100, 30);
		Activity hub = Robolectric.buildActivity(SettingsApplicationFiltering.class).setup().get();
		shadowOf((GridView) hub.findViewById(R.id.profiles_grid)).clickFirstItemContainingText("Leo");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ApplicationFilteringActivity.class.getName(), next.getComponent().getClassName());
		// The started intent carries Leo's id as userId; the default -1 would mean the extra is
		// missing.
		assertEquals(leo, next.getIntExtra("userId", -1));
		hub.findViewById(R.id.uncategorized_apps).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(CategorizeInstalledAppsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("LAUNCHED_BY_SETTINGS", false));
		hub.findViewById(R.id.launchKidMode).performClick();
		assertEquals(ProfileSelectorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Launching kid mode both opens the profile selector and switches the application mode to
		// ProfileSelection.
		assertEquals(ViewMode.ProfileSelection, app.getMode());
	}

	private void broadcast(String action, String packageName) {
		// Uses the package: URI form that the system's package broadcasts carry.
		broadcast(new Intent(action, Uri.parse("package:" + packageName)));
	}

	/** Robolectric registers manifest receivers without their data schemes: the manifest's match is checked, then delivered. */
	private void broadcast(Intent intent) {
		// Confirms the manifest routes this action and data to AppInstallReceiver before calling
		// it directly.
		assertEquals(AppInstallReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
		new AppInstallReceiver().onReceive(app, intent);
	}

	@Test
	public void installsAndRemovalsTracked() throws Exception {
		ServerStandIn.start();
		// Ages 54 and 120 fall inside and outside both ranges used below, 24:72 and 48:96.
		int young = TimersTest.addChild("Mia", 54, 30);
		int old = TimersTest.addChild("Leo", 120, 30);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.kids.shapes");
		// Before TimersTest.register, the same broadcast stores nothing.
		assertTrue(DataStore.getInstance().getAppsByPackageName("com.example.kids.shapes").isEmpty());

		TimersTest.register(app);
		// Unknown: stored as to-be-decided, then the server's category and age range (24:72 months) apply.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.kids.shapes");
		assertEquals(AppCategory.tbd, category("com.example.kids.shapes"));
		// The reply stores the category first and assigns the app to the children just after.
		ServerStandIn.await(() -> category("com.example.kids.shapes") == AppCategory.education
				&& apps(young).contains("com.example.kids.shapes"));
		// Young, at 54 months, is inside 24:72; old, at 120, is outside, so only young gets the
		// app.
		assertTrue(apps(young).contains("com.example.kids.shapes"));
		assertFalse(apps(old).contains("com.example.kids.shapes"));

		// A download announced by the store, then installed: it goes to the children of its age (48:96 months).
		broadcast(new Intent("com.evvezo.kidsworld.action.PACKAGE_ADDED", Uri.parse("package:com.example.kids.drums"))
				.putExtra("AppName", "Drum Kit").putExtra("mimetype", "application")
				.putExtra("appcategory", "entertainment").putExtra("agerange", "48:96"));
		// The store's own broadcast records the app as downloading before any system install.
		assertEquals(DownloadStatus.downloading, TimersTest.app("com.example.kids.drums").status);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.kids.drums");
		AppDownload drums = TimersTest.app("com.example.kids.drums");
		assertEquals(DownloadStatus.installed, drums.status);
		// The category comes from the appcategory extra of the earlier store broadcast, since the
		// system broadcast carries none.
		assertEquals(AppCategory.entertainment, drums.category);
		assertTrue(apps(young).contains("com.example.kids.drums"));
		assertFalse(apps(old).contains("com.example.kids.drums"));

		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.kids.drums");
		// Removal deletes the app row and also drops the app from the young child's list.
		assertTrue(DataStore.getInstance().getAppsByPackageName("com.example.kids.drums").isEmpty());
		assertFalse(apps(young).contains("com.example.kids.drums"));
	}

	private void assignCategory(String packageName, int button) {
		// Seeds a stored app with category tbd, so the dialog activity has an app to categorise.
		AppDownload newApp = new AppDownload();
		newApp.packageName = packageName;
		newApp.category = AppCategory.tbd;
		DataStore.getInstance().upsertApplications(new ArrayList<>(Arrays.asList(newApp)));
		Activity activity = Robolectric.buildActivity(AssignAppsDialogActivity.class,
				new Intent(app, AssignAppsDialogActivity.class).putExtra("name", packageName)).setup().get();
		// The activity shows its choice as a dialog, fetched here as the latest dialog Robolectric
		// recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		// Runs the queued main-thread work so the dismissal started by the button finishes.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// The host activity finishes once the dialog is dismissed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void parentCategorisesNewApp() {
		int mia = TimersTest.addChild("Mia", 54, 30);
		int leo = TimersTest.addChild("Leo", 120, 30);
		assignCategory("com.example.kids.newgame", R.id.eduImageButton);
		assertEquals(AppCategory.education, category("com.example.kids.newgame"));
		// Both Mia at 54 and Leo at 120 get an education app chosen by the parent, so no age range
		// limits it.
		assertTrue(apps(mia).contains("com.example.kids.newgame"));
		// Leo's list is read through a newly built DataStore rather than the shared instance.
		assertTrue(new DataStore(app).getProfileApps(leo).contains("com.example.kids.newgame"));
		// An app for the parent goes to no child.
		assignCategory("com.example.parent.bank", R.id.parentImageButton);
		assertEquals(AppCategory.parent, category("com.example.parent.bank"));
		assertFalse(apps(mia).contains("com.example.parent.bank"));
		assertFalse(apps(leo).contains("com.example.parent.bank"));
	}

	/** An app is its package: renamed by the server, it is still the one app in a set of changed apps. */
	@Test
	public void renamedAppIsTheSameApp() {
		AppDownload listed = new AppDownload();
		listed.packageName = "org.example.paint";
		listed.name = "Paint";
		AppDownload renamed = new AppDownload();
		renamed.packageName = "org.example.paint";
		renamed.name = "Paint Box";
		// The set keeps one entry, which needs equals and hashCode to agree for the two objects.
		assertEquals(1, new HashSet<>(Arrays.asList(listed, renamed)).size());
	}

	@Test
	public void newAppWithAStyledLabelIsAnnouncedWhenItsDetailsCannotBeFetched() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.kids.paint";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = new SpannableString("Paint Box");
		// Installs the package in the shadow package manager so the handler can read its label, a
		// SpannableString rather than a plain String.
		shadowOf(app.getPackageManager()).installPackage(info);
		new PackageResponseHandler(true).onError("network error", "com.example.kids.paint");
		// Reads the notification posted with id 2 and checks that the styled label's text appears
		// in it.
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
		assertTrue(shadowOf(shown).getContentText().toString().contains("Paint Box"));
	}

	@Test
	public void serverCategoriesGiveChildrenOnlyAgeFitChildApps() {
		int six = TimersTest.addChild("Mia", 72, 30);
		int older = TimersTest.addChild("Leo", 73, 30);
		PackageResponseHandler handler = new PackageResponseHandler(true);
		// A reply whose result is error stores none of its packages.
		handler.onSuccess("{\"result\":\"error\",\"packages\":[{\"package_name\":\"a.refused\",\"category\":\"education\"}]}", null);
		assertTrue(DataStore.getInstance().getAppsByPackageName("a.refused").isEmpty());
		handler.onSuccess("{\"result\":\"ok\",\"packages\":["
				+ "{\"package_name\":\"a.upto72\",\"name\":\"Up to six\",\"category\":\"education\",\"age_range\":\"24:72\"},"
				+ "{\"package_name\":\"a.from73\",\"category\":\"entertainment\",\"age_range\":\"73\"},"
				+ "{\"package_name\":\"a.anyage\",\"category\":\"creativity\"},"
				+ "{\"package_name\":\"a.badrange\",\"category\":\"creativity\",\"age_range\":\"six\"},"
				+ "{\"package_name\":\"a.parents\",\"category\":\"parent\"},"
				+ "{\"package_name\":\"a.unknown\"}]}", "a.upto72");
		// The reply's name field is stored for the app.
		assertEquals("Up to six", TimersTest.app("a.upto72").name);
		assertEquals(AppCategory.entertainment, category("a.from73"));
		assertEquals(AppCategory.parent, category("a.parents"));
		// A package listed without a category stays tbd.
		assertEquals(AppCategory.tbd, category("a.unknown"));
		// Age 72 fits 24:72, so the upper end is inclusive. a.from73's range 73 fits only the
		// older child, a.anyage with no range fits both, and a.badrange, a.parents and a.unknown
		// go to neither.
		assertEquals(Arrays.asList("a.upto72", "a.anyage"), apps(six));
		assertEquals(Arrays.asList("a.from73", "a.anyage"), new DataStore(app).getProfileApps(older));
	}
}
