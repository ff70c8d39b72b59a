/*
 * Robolectric tests for the app's background side: the heart service that keeps a child inside
 * allowed apps, the screen, boot and insight broadcasts, server sync, server-pushed app downloads,
 * failing icon and video fetches, UpdateHandler's reply handling and the InfoProvider content
 * provider. Each test starts from TestApp.freshApp, and most register a family through
 * SettingsTest.registerFamily. The helpers fake the top task and the installed packages through
 * Robolectric shadows. ServerStandIn.await polls for results that may arrive after the call that
 * started them has returned.
 */
package com.evvezo.kidsworld;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.WelcomeScreenActivity;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.listeners.ThumbnailSource;
import com.evvezo.kidsworld.listeners.UpdateHandler;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.EventType;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.UsageEvent;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.services.ChimaHeartService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.evvezo.kidsworld.SettingsTest.nextActivity;
import static com.evvezo.kidsworld.SettingsTest.registerFamily;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Read when JUnit builds the test instance; the shadow of this ActivityManager is where
	 * showOnTop fakes the running task and where the service's kills are read back through
	 * getBackgroundPackage.
	 */
	private final ChimaApplication app = (ChimaApplication) RuntimeEnvironment.getApplication();
	private final ActivityManager activityManager = app.getSystemService(ActivityManager.class);

	@Before
	public void setUp() throws Exception {
		// Each test begins from TestApp.freshApp; the sync test calls it a second time, midway, to
		// act as a process restart.
		TestApp.freshApp();
	}

	/**
	 * Fakes the foreground app with a single task whose top activity belongs to packageName, e.g.
	 * "com.android.camera" gives the component com.android.camera/com.android.camera.Main.
	 */
	private void showOnTop(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activityManager).setTasks(Collections.singletonList(task));
	}

	/**
	 * Registers a package with the shadow PackageManager at the given versionCode; the tests use
	 * it for the firmware package com.evvezo.epservices and for version comparisons against the
	 * server's app_data.
	 */
	private void install(String packageName, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = version;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Builds, creates and starts ChimaHeartService with a COMMAND extra, a package name and start
	 * id 1; the controller is returned so a test can send later commands, and the test must
	 * destroy it when done.
	 */
	private ServiceController<ChimaHeartService> heart(int command, String packageName) {
		Intent intent = new Intent(app, ChimaHeartService.class).putExtra("COMMAND", command).putExtra("packageName", packageName);
		return Robolectric.buildService(ChimaHeartService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void heartServiceSendsTheChildHomeFromAnyAppButItselfCameraPhoneDialerAndTempAllowedOnes() throws Exception {
		int child = registerFamily(LockType.TYPE_PIN);
		app.setProfile(child);
		showOnTop(app.getPackageName());
		// Command 2 carries this package name; the loop below expects the named package to be left
		// running, just like the app itself, the camera, the phone and the dialer.
		ServiceController<ChimaHeartService> heart = heart(2, "com.example.allowed.now");
		try {
			for (String allowed : new String[] {app.getPackageName(), "com.android.camera", "com.android.phone",
					"com.google.android.dialer", "com.example.allowed.now"}) {
				showOnTop(allowed);
				// A real wall-clock wait gives the running service time to notice the new top app;
				// getBackgroundPackage stays null only if no package was sent to the background.
				Thread.sleep(1200);
				assertNull(allowed, shadowOf(activityManager).getBackgroundPackage());
			}
			// With profile 1 current, which the InfoProvider test shows to be the parent, an
			// unlisted game on top is also left alone.
			app.setProfile(1);
			showOnTop("com.example.other.game");
			Thread.sleep(1200);
			assertNull(shadowOf(activityManager).getBackgroundPackage());
			// Command 1 ends the temporary allowance: the app is killed and the kid home comes back.
			app.setProfile(child);
			showOnTop("com.example.allowed.now");
			shadowOf(app).clearNextStartedActivities();
			// Sends command 1 to the same service instance with start id 2, as a second
			// startService call would.
			heart.withIntent(new Intent(app, ChimaHeartService.class).putExtra("COMMAND", 1)).startCommand(0, 2);
			// These checks poll rather than assert at once, so the kill and the relaunch of
			// ChimaLauncherActivity may land after startCommand returns.
			ServerStandIn.await(() -> "com.example.allowed.now".equals(shadowOf(activityManager).getBackgroundPackage()));
			ServerStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
			assertEquals(ChimaLauncherActivity.class.getName(), nextActivity());
		} finally {
			// Destroying the service in finally stops it even when an assertion fails, so it does
			// not go on acting in later tests.
			heart.destroy();
		}
	}

	@Test
	public void screenOffShowsTheProfileSelectorAndStopsTheHeartUntilUnlock() {
		app.setProfile(registerFamily(LockType.TYPE_PIN));
		// Screen off opens the profile selector at once, but the stop of ChimaHeartService is
		// expected only after five seconds of looper time; USER_PRESENT then starts it again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(ProfileSelectorActivity.class.getName(), nextActivity());
		// Right after screen off, no service stop has been recorded yet.
		assertNull(shadowOf(app).getNextStoppedService());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(ChimaHeartService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Earlier starts are cleared, so the next started service checked is the one the unlock
		// caused.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(ChimaHeartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheSetUpOnlyOnFirmwareBuilds() {
		// Without the firmware package installed, a boot broadcast opens no activity.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(nextActivity());
		// The test reloads CommonInformation's preferences after installing com.evvezo.epservices,
		// then expects boot to open WelcomeScreenActivity.
		install("com.evvezo.epservices", 1);
		CommonInformation.instance.loadPreferences();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(WelcomeScreenActivity.class.getName(), nextActivity());
	}

	@Test
	public void insightFromAnotherAppIsStoredForTheCurrentUser() throws Exception {
		// An INSIGHT broadcast carries its JSON in the data extra; the stored insight keeps the
		// sent fields and gains user_id 1, the current user in a fresh app.
		app.sendBroadcast(new Intent("com.evvezo.kidsworld.action.INSIGHT").putExtra("data", "{\"skill\":\"shapes\"}"));
		ShadowLooper.idleMainLooper();
		JSONObject insight = DataStore.getInstance().getInsights().getJSONObject(0);
		assertEquals("shapes", insight.getString("skill"));
		assertEquals(1, insight.getInt("user_id"));
	}

	@Test
	public void syncSendsProfilesAndUsageAndBringsTheServerContent() throws Exception {
		// ServerStandIn's replies supply the bookmark, video and recommendation content that is
		// checked after the sync.
		ServerStandIn.start();
		int child = registerFamily(LockType.TYPE_PIN);
		DataStore store = DataStore.getInstance();
		// Inserting, fetching and deleting Leo leaves a deleted profile for the sync to report;
		// after the sync the del_profiles preference must be empty.
		store.deleteProfile(store.getProfile(store.insertProfile(
				new ChildProfile(0, "Leo", null, "01-01-2020", true, 60, 30, 30, 0x800005A0))));
		UsageEvent used = new UsageEvent(child, EventType.APP_LAUNCH, "com.evvezo.kidsbrowser.education",
				System.currentTimeMillis(), "Kids education browser", AppCategory.education);
		// Thirty seconds of use gives the usage row a duration to upload.
		used.durationMillis = 30000;
		store.insertUsage(used);
		store.insertInsight(new JSONObject("{\"skill\":\"shapes\",\"user_id\":" + child + "}"), System.currentTimeMillis());
		// The child changes, then the app restarts as a new process would and reads her back from the table.
		store.setAvatarPath(child, "/pictures/mia.png");
		long changed = store.getProfile(child).getLastClientUpdate();
		TestApp.freshApp();
		// A new DataStore over the same database, built after freshApp, reads the child back from
		// the table; her lastClientUpdate must equal the value taken before the restart.
		DataStore restarted = new DataStore(app);
		assertEquals(changed, restarted.getProfile(child).getLastClientUpdate());
		// The sync runs with a null callback; every check after it polls or reads the database
		// once the uploads have been cleared.
		app.syncWithServer(null);
		// Usage rows and insights are expected to be removed once they have been sent.
		ServerStandIn.await(() -> restarted.getUsageEvents().isEmpty());
		ServerStandIn.await(() -> insightCount() == 0);
		// A positive server profile id shows that the child was uploaded and the reply was
		// applied.
		assertTrue(restarted.getProfile(child).getServerProfileId() > 0);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("del_profiles", null));
		assertTrue(((List<Bookmark>) restarted.getBookmarks()).stream().anyMatch(b -> "https://animals.example.com/".equals(b.url)));
		assertTrue(((List<VideoEntry>) restarted.getAllVideos()).stream().anyMatch(v -> "exVid000001".equals(v.videoId)));
		// After the sync, the WidgetInfoProvider recommendations query must return at least three
		// rows.
		Cursor recommendations = app.getContentResolver().query(
				Uri.parse("content://com.evvezo.kidsworld.contentprovider.WidgetInfoProvider/getRecommendations"), null, null, null, null);
		assertTrue(recommendations.getCount() >= 3);
		recommendations.close();
	}

	@Test
	public void serverPushedAppIsDownloadedThenAnnouncedOrHandedToTheFirmware() throws Exception {
		ServerStandIn.start();
		// A device of its own, since the server stand-in hands each device its app list once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("device_id", "ep:k6:" + System.nanoTime()).commit();
		TestApp.freshApp();
		registerFamily(LockType.TYPE_PIN);
		app.setProfile(1);
		app.syncWithServer(null);
		ServerStandIn.await(() -> !DataStore.getInstance().getAppsByPackageName("com.example.kids.letters").isEmpty());
		// The pushed app is stored as an AppDownload in status downloading, with the
		// DownloadManager id of its request.
		AppDownload letters = (AppDownload) DataStore.getInstance().getAppsByPackageName("com.example.kids.letters").get(0);
		assertEquals(DownloadStatus.downloading, letters.status);
		DownloadManager.Request request = shadowOf(app.getDownloadTracker().downloadManager).getRequest(letters.downloadId);
		CommonInformation info = CommonInformation.instance;
		// The request URL must end with the device id and the guid_hash taken from
		// CommonInformation.
		assertTrue(shadowOf(request).getUri().toString().endsWith("&device_id=" + info.getDeviceId() + "&guid_hash=" + info.deviceHash));
		// Marking the shadow request successful and broadcasting DOWNLOAD_COMPLETE with its id
		// drives the completion path; without the firmware package, the app becomes downloaded and
		// exactly one notification is posted.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, letters.downloadId);
		app.sendBroadcast(done);
		ShadowLooper.idleMainLooper();
		assertEquals(DownloadStatus.downloaded, letters.status);
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
		install("com.evvezo.epservices", 1);
		info.loadPreferences();
		app.sendBroadcast(done);
		ShadowLooper.idleMainLooper();
		Intent install = lastBroadcast("com.evvezo.epservices.INSTALL");
		assertFalse(install.getStringExtra("filepath").startsWith("file://"));
	}

	@Test
	public void failedIconAndVideoDetailFetchesReportAnError() throws Exception {
		ServerStandIn.start();
		// The list is synchronized because callbacks may add to it from another thread while await
		// reads its size.
		List<String> reports = Collections.synchronizedList(new ArrayList<>());
		ResponseCallback recorder = recorder(reports);
		// An icon the server does not have, video details that cannot be fetched, and a malformed icon address.
		app.getApiClient().downloadThumbnail(icon("localhost:" + System.getProperty("kidsworld.server.port") + "/none.png"), "tag", recorder);
		// The host and port come from the kidsworld.server.port system property, so this first
		// fetch reaches ServerStandIn and gets one error report.
		ServerStandIn.await(() -> reports.size() == 1);
		// The video service is not here: a closed local port as proxy fails the fetch without leaving the machine.
		try (ServerSocket closed = new ServerSocket(0)) {
			// Binding port 0 picks a free port, and the try block closes it at once, so a
			// connection made through this proxy is refused.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			app.getApiClient().fetchVideoMetadata(new VideoEntry("exVid000009", "numbers", null, "", 0, 9), recorder);
			ServerStandIn.await(() -> reports.size() == 2);
		} finally {
			// The proxy properties are cleared in finally, so later HTTP calls in this JVM go
			// direct again.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// "localhost:port" has no numeric port, so the address cannot be used and the third report
		// is also an error.
		app.getApiClient().downloadThumbnail(icon("localhost:port/none.png"), "tag", recorder);
		ServerStandIn.await(() -> reports.size() == 3);
		// Three errors and no "ok": none of the failures is reported as a success.
		assertEquals("[error, error, error]", reports.toString());
	}

	/** A callback that notes each report, "ok" or "error", in reports. */
	private static ResponseCallback recorder(List<String> reports) {
		// Each callback adds one entry, so the list's length counts the replies and its order
		// records their outcomes.
		return new ResponseCallback() {
			@Override
			public void onSuccess(String key, Object value) {
				reports.add("ok");
			}

			@Override
			public void onError(String key, Object value) {
				reports.add("error");
			}
		};
	}

	/**
	 * The icon's local file name is fixed as icon.png, so two fetches differ only by their URL.
	 */
	private static ThumbnailSource icon(String url) {
		return new ThumbnailSource() {
			@Override
			public String localFileName() {
				return "icon.png";
			}

			@Override
			public String thumbnailUrl() {
				return url;
			}
		};
	}

	/**
	 * Turns the checked JSONException into an AssertionError, so the count can sit inside an await
	 * condition and a broken insight table fails the test.
	 */
	private static int insightCount() {
		try {
			return DataStore.getInstance().getInsights().length();
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Scans every broadcast sent so far and keeps the last one whose action matches; returns null
	 * when none matches.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(sent.getAction())) {
				found = sent;
			}
		}
		return found;
	}

	@Test
	public void updateHandlerAppliesEachReplyTagAndReportsOnce() throws Exception {
		int child = registerFamily(LockType.TYPE_PIN);
		DataStore store = DataStore.getInstance();
		List<String> reports = new ArrayList<>();
		ResponseCallback recorder = recorder(reports);
		// An error reply to a child's upload leaves it without a server id.
		new UpdateHandler(recorder).onSuccess("{\"result\":\"error\",\"message\":\"no\"}", "add");
		// The error reply is tagged "add" and leaves the child's server id at -1.
		assertEquals(-1, store.getProfile(child).getServerProfileId());
		// An ok reply whose profile_number matches the child, with child_uid 77, sets her server
		// id to 77 and resets her lastClientUpdate to 0.
		new UpdateHandler(null).onSuccess("{\"result\":\"ok\",\"profile_number\":" + child + ",\"child_uid\":77}", "add");
		assertEquals(77, store.getProfile(child).getServerProfileId());
		assertEquals(0, store.getProfile(child).getLastClientUpdate());
		store.deleteProfile(store.getProfile(child));
		// After a local delete, an ok "delete" reply empties the del_profiles preference.
		new UpdateHandler(null).onSuccess("{\"result\":\"ok\"}", "delete");
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("del_profiles", null));
		// app_data: an installed version as new as the server's is not fetched again; a newer one is; remove asks the firmware.
		install("com.example.kids.same", 3);
		// org.json's parser accepts single-quoted strings. The replace calls are case-sensitive,
		// so app2 and app3 keep the name 'Same' but get the packages com.example.kids.newer and
		// com.example.kids.gone and matching URLs, and app3 becomes a remove.
		String app1 = "{'name':'Same','package_name':'com.example.kids.same','category':'education',"
				+ "'url':'https://apps.example.com/d?pkg=same','operation_type':'install','version':3}";
		String app2 = app1.replace("same", "newer");
		String app3 = app1.replace("same", "gone").replace("install", "remove");
		new UpdateHandler(null).onSuccess("{\"app_data\":[" + app1 + "," + app2 + "," + app3 + "]}", "update");
		// Only the newer package gets a download request: same is installed at version 3, equal to
		// the server's, and gone is a remove.
		assertEquals(1, shadowOf(app.getDownloadTracker().downloadManager).getRequestCount());
		assertTrue(store.getAppsByPackageName("com.example.kids.same").isEmpty());
		assertEquals("com.example.kids.gone", lastBroadcast("com.evvezo.epservices.UNINSTALL").getStringExtra("packagename"));
		// Each reply is reported once: a good one as success, a broken one as an error.
		reports.clear();
		new UpdateHandler(recorder).onSuccess("{\"result\":\"ok\"}", "update");
		new UpdateHandler(recorder).onSuccess("<html>not json", "update");
		assertEquals("[ok, error]", reports.toString());
	}

	@Test
	public void infoProviderReportsTheModeAndTheCurrentProfile() throws Exception {
		int child = registerFamily(LockType.TYPE_PIN);
		app.setProfile(1);
		// Profile 1 reads as parent mode, -1 as the profile selector and the child's id as child
		// mode.
		assertEquals("parent", query("getCurrentMode", "eddypaddy_currentmode"));
		app.setProfile(-1);
		assertEquals("profileselector", query("getCurrentMode", "eddypaddy_currentmode"));
		app.setProfile(child);
		assertEquals("child", query("getCurrentMode", "eddypaddy_currentmode"));
		JSONObject profile = new JSONObject(query("getCurrentProfile", "eddypaddy_currentprofile"));
		assertEquals("Mia", profile.getString("name"));
		assertFalse(profile.getBoolean("isParent"));
		// ageMonths must equal AppUtils.monthsSince for the child; for the parent it is -1.
		assertEquals(AppUtils.monthsSince((ChildProfile) DataStore.getInstance().getProfile(child)), profile.getInt("ageMonths"));
		app.setProfile(1);
		profile = new JSONObject(query("getCurrentProfile", "eddypaddy_currentprofile"));
		assertTrue(profile.getBoolean("isParent"));
		assertEquals(-1, profile.getInt("ageMonths"));
		// A path the provider does not know returns a null cursor.
		assertNull(app.getContentResolver().query(
				Uri.parse("content://com.evvezo.kidsworld.contentprovider.InfoProvider/other"), null, null, null, null));
	}

	/**
	 * Reads one column from the first row of an InfoProvider query; moveToFirst is asserted so an
	 * empty cursor fails here instead of in getString, and the cursor is closed before the value
	 * is returned.
	 */
	private String query(String path, String column) {
		Cursor cursor = app.getContentResolver().query(
				Uri.parse("content://com.evvezo.kidsworld.contentprovider.InfoProvider/" + path), null, null, null, null);
		assertTrue(cursor.moveToFirst());
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}
}
