/*
 * Robolectric tests for the video browser, the video player, the recommendation screen and the
 * recommendation content provider. Before each test, setUp calls TestApp.freshApp(). The test then
 * sets up installed packages through the shadow package manager, children through
 * BrowserTest.addChild, and data through DataStore or UpdateHandler.onSuccess. Only after that
 * does it build activities and assert on their views, dialogs and started intents. The provider is
 * reached only through the application's ContentResolver, with URIs made of RECS plus a path, and
 * the helpers names and find read results back from cursors and view trees.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.ShowRecommendationsActivity;
import com.evvezo.kidsworld.activities.VideoCategoryActivity;
import com.evvezo.kidsworld.activities.VideoPlayerActivity;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.listeners.UpdateHandler;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.view.RecommendationView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos and recommendations and the recommendation provider. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Base URI of the recommendation provider; tests append getRecommendations, putRecommendations
	 * or getRecommendationIcon/<id> to it.
	 */
	private static final String RECS = "content://com.evvezo.kidsworld.contentprovider.WidgetInfoProvider/";
	/**
	 * One recommendation object for the JSON fed to UpdateHandler; the placeholders are server id,
	 * display name, package name and an age range in months written as min:max, e.g. "24:72".
	 */
	private static final String REC_JSON = "{\"server_id\":%d,\"type\":\"app\",\"display_name\":\"%s\",\"package_name\":\"%s\","
			+ "\"category\":\"education\",\"skills\":\"\",\"cost\":0,\"age_range\":\"%s\"}";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a package with the shadow package manager so the app finds it installed; the video
	 * tests need the YouTube package, and the recommendation test uses it to hide an app the child
	 * already has.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/**
	 * Collects display_name from every remaining row in order, then closes the cursor; a null
	 * cursor would fail at moveToNext, so callers pass only queries that return one.
	 */
	private static ArrayList<String> names(Cursor c) {
		ArrayList<String> names = new ArrayList<>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("display_name")));
		}
		c.close();
		return names;
	}

	/**
	 * Depth-first search that returns the first view of the wanted type, testing a node before its
	 * children and the children in index order; null when nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// A view that is not a ViewGroup skips the loop, so a non-matching leaf ends its branch.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
	}

	@Test
	public void browseApprovedVideoCategoriesAndVideos() {
		// Without the YouTube package the browser shows an error dialog instead of a grid (see
		// videoBrowserNeedsYouTubeAndNetwork).
		install("com.google.android.youtube");
		// A child aged 30 months; which videos the browser lists depends on this age.
		BrowserTest.addChild(30);
		// The title and a duration of 125 s, as the metadata fetch stores them.
		DataStore.getInstance().updateVideo("Xq3kTz9LpA1", "Counting to Ten", 125);
		// Opened on the education category; setup() runs the lifecycle through resume, so the grid
		// is filled before the assertions.
		Activity videos = Robolectric.buildActivity(VideoCategoryActivity.class,
				new Intent(app(), VideoCategoryActivity.class).putExtra("category", "education")).setup().get();
		GridView grid = (GridView) videos.findViewById(R.id.gridview);
		// The grid first lists video categories, not videos: here the single category Numbers.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Numbers", ((VideoCategory) grid.getAdapter().getItem(0)).name);

		// Of the two number videos only the one for ages 24-72 months is allowed to a 30-month-old.
		grid.performItemClick(null, 0, 0);
		// The same grid now holds videos instead of categories.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Numbers", ((TextView) videos.findViewById(R.id.categoryTitle)).getText().toString());
		View cell = grid.getAdapter().getView(0, null, grid);
		// The stored 125 s show as 2:05 (125 = 2 × 60 + 5), followed by two spaces and the title.
		assertEquals("(2:05)  Counting to Ten", ((TextView) cell.findViewById(R.id.bookmark_name)).getText().toString());
		// A click on a video row opens the player with the video id as the url extra.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Xq3kTz9LpA1", next.getStringExtra("url"));

		// Back leads from the videos to the categories.
		videos.onBackPressed();
		assertEquals(VideoCategory.class, grid.getAdapter().getItem(0).getClass());
	}

	/** Back from the videos, then a rotation: the categories show again. */
	@Test
	public void videoBrowserKeepsTheCategoriesAfterBackAndRotation() {
		install("com.google.android.youtube");
		BrowserTest.addChild(30);
		// Opens Numbers, goes back, then recreates the activity as on rotation; the category list,
		// not the last video list, must come back.
		ActivityController<VideoCategoryActivity> videos = Robolectric.buildActivity(VideoCategoryActivity.class,
				new Intent(app(), VideoCategoryActivity.class).putExtra("category", "education")).setup();
		((GridView) videos.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		videos.get().onBackPressed();
		videos.recreate();
		GridView grid = (GridView) videos.get().findViewById(R.id.gridview);
		assertEquals(VideoCategory.class, grid.getAdapter().getItem(0).getClass());
	}

	/** Remade from a saved video grid while offline, the browser shows the offline message. */
	@Test
	public void videoBrowserRemadeOfflineShowsOnlyTheMessage() {
		install("com.google.android.youtube");
		BrowserTest.addChild(30);
		Intent open = new Intent(app(), VideoCategoryActivity.class).putExtra("category", "education");
		ActivityController<VideoCategoryActivity> videos = Robolectric.buildActivity(VideoCategoryActivity.class, open).setup();
		((GridView) videos.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Bundle saved = new Bundle();
		// Runs the lifecycle down to destroy while the video grid is showing, saving its state
		// into the bundle.
		videos.pause().stop().saveInstanceState(saved).destroy();
		// No active network from here on, so the rebuilt activity sees the device offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Rebuilt from the saved bundle and the same intent; even with a saved video grid the
		// offline check wins and no grid exists.
		Activity again = Robolectric.buildActivity(VideoCategoryActivity.class, open).setup(saved).get();
		assertNull(again.findViewById(R.id.gridview));
		assertEquals(again.getString(R.string.offline_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void videoBrowserNeedsYouTubeAndNetwork() {
		// No YouTube package and no category extra: the player error dialog shows instead of a
		// grid.
		Activity videos = Robolectric.buildActivity(VideoCategoryActivity.class).setup().get();
		assertNull(videos.findViewById(R.id.gridview));
		assertEquals(videos.getString(R.string.recoverable_error_player),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		// With YouTube present the network is the remaining check; clearing the active network
		// gives the offline message.
		install("com.google.android.youtube");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		videos = Robolectric.buildActivity(VideoCategoryActivity.class).setup().get();
		assertNull(videos.findViewById(R.id.gridview));
		assertEquals(videos.getString(R.string.offline_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void playerLoadsVideoAndLeavesWhenItEnds() throws Exception {
		// Idling the main looper after setup lets posted work, such as loading the video, run
		// before the check.
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app(), VideoPlayerActivity.class).putExtra("url", "Xq3kTz9LpA1")).setup();
		ShadowLooper.idleMainLooper();
		VideoPlayerActivity player = controller.get();
		assertEquals("Xq3kTz9LpA1", ((YouTubePlayerView) player.findViewById(R.id.player)).getLoadedVideoId());

		// The private playerListener is read by reflection so the test can report the end of the
		// video as the player would.
		Field listener = VideoPlayerActivity.class.getDeclaredField("playerListener");
		listener.setAccessible(true);
		((YouTubePlayer.PlayerStateChangeListener) listener.get(player)).onVideoEnded();
		// A finished video finishes the player, and pausing it afterwards starts no activity.
		assertTrue(player.isFinishing());
		controller.pause();
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Leaving the player any other way sends the child to the kid home.
		controller = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(app(), VideoPlayerActivity.class).putExtra("url", "Pw4GyL6mUo9")).setup();
		// Pausing a player whose video has not ended starts the kid home and finishes the player.
		controller.pause();
		assertEquals(ChimaLauncherActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void recommendationsShowUninstalledAppsForTheChildsAge() {
		// Three recommendations as from the server. For a 30-month-old, Shape Sorter (24:72) fits,
		// Paint Pad (36:144) starts too late, and Sing Along (12:96) fits but is installed below,
		// so one page remains.
		new UpdateHandler(null).onSuccess("{\"recommendations\":["
				+ String.format(REC_JSON, 1, "Shape Sorter", "com.example.kids.shapes", "24:72") + ","
				+ String.format(REC_JSON, 2, "Paint Pad", "com.example.kids.paint", "36:144") + ","
				+ String.format(REC_JSON, 3, "Sing Along", "com.example.kids.songs", "12:96") + "]}", null);
		install("com.example.kids.songs");
		BrowserTest.addChild(30);

		Activity recs = Robolectric.buildActivity(ShowRecommendationsActivity.class).setup().get();
		// Idled so work posted during setup has finished before the pager is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((android.support.v4.view.ViewPager) recs.findViewById(R.id.pager)).getAdapter().getCount());
		// The tile is found inside the pager's view tree, and its first TextView holds the app
		// name.
		RecommendationView tile = find(recs.findViewById(R.id.pager), RecommendationView.class);
		assertEquals("Shape Sorter", find(tile, TextView.class).getText().toString());
		// Tapping an uninstalled recommendation opens its store page by package name.
		tile.performClick();
		Intent market = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.kids.shapes", market.getDataString());
	}

	@Test
	public void syncBringsServerRecommendationsAndBookmarks() throws Exception {
		ServerStandIn.start();
		int kid = BrowserTest.addChild(60);
		// The sync is started with a null callback, and the assertions are gated on
		// ServerStandIn.await conditions: first the saved last_rec_server_sync_id, then the
		// child's entertainment titles.
		ChimaApplication.getInstance().syncWithServer(null);
		ServerStandIn.await(() -> PreferenceManager.getDefaultSharedPreferences(app())
				.getInt("last_rec_server_sync_id", 0) == 3);

		assertEquals("[Shape Sorter, Paint Pad, Sing Along]",
				names(app().getContentResolver().query(Uri.parse(RECS + "getRecommendations"), null, null, null, null)).toString());
		ServerStandIn.await(() -> BrowserTest.titles(kid, AppCategory.entertainment).contains("Story Time"));
		// Checked without waiting once the entertainment bookmark has arrived.
		assertTrue(BrowserTest.titles(kid, AppCategory.creativity).contains("Colouring Pages"));
	}

	@Test
	public void recommendationProviderAnswersItsThreeUris() throws Exception {
		ContentValues rec = new ContentValues();
		rec.put("display_name", "Shape Sorter");
		rec.put("type", "app");
		rec.put("icon_url", "");
		rec.put("category", "education");
		android.content.ContentResolver resolver = app().getContentResolver();
		// Only putRecommendations stores rows: the query below finds a single Shape Sorter, so the
		// same bulkInsert on getRecommendations adds nothing.
		resolver.bulkInsert(Uri.parse(RECS + "putRecommendations"), new ContentValues[] {rec});
		resolver.bulkInsert(Uri.parse(RECS + "getRecommendations"), new ContentValues[] {rec});
		// Single-row insert returns null, and update and delete report zero rows.
		assertNull(resolver.insert(Uri.parse(RECS + "putRecommendations"), rec));
		assertEquals(0, resolver.update(Uri.parse(RECS + "getRecommendations"), rec, null, null));
		assertEquals(0, resolver.delete(Uri.parse(RECS + "getRecommendations"), null, null));
		assertEquals("[Shape Sorter]", names(resolver.query(Uri.parse(RECS + "getRecommendations"), null, null, null, null)).toString());
		// The write URI gives no cursor, so names() must not be called on it.
		assertNull(resolver.query(Uri.parse(RECS + "putRecommendations"), null, null, null, null));

		// Icon 1 is read from the app-private file rec_1, so two bytes are written there first.
		try (FileOutputStream icon = app().openFileOutput("rec_1", Context.MODE_PRIVATE)) {
			icon.write(new byte[] {7, 8});
		}
		// Not closed: closing a descriptor needs java.io opened to Robolectric, which this JVM does not do.
		InputStream in = resolver.openInputStream(Uri.parse(RECS + "getRecommendationIcon/1"));
		// The first byte written, 7, comes back through the provider.
		assertEquals(7, in.read());
		// No rec_2 file exists, so opening icon 2 must throw FileNotFoundException; reaching the
		// next line fails the test.
		try {
			resolver.openInputStream(Uri.parse(RECS + "getRecommendationIcon/2"));
			throw new AssertionError("a missing icon must not open");
		} catch (java.io.FileNotFoundException expected) {
		}
	}

	@Test
	public void videosAreAssignedByAgeToEachProfile() {
		// Children of 30 and 60 months; their video assignments are in place as soon as the
		// profiles exist.
		int younger = BrowserTest.addChild(30);
		int older = BrowserTest.addChild(60);
		DataStore store = DataStore.getInstance();
		// The 30-month-old gets exactly these two ids in this order; the 60-month-old gets four.
		assertEquals("[Xq3kTz9LpA1, Pw4GyL6mUo9]", store.getVideoIdsForProfile(younger).toString());
		assertEquals(4, store.getVideoIdsForProfile(older).size());
		assertTrue(store.getProfileVideoCategories(younger, AppCategory.creativity).isEmpty());
		assertEquals(1, store.getProfileVideoCategories(older, AppCategory.creativity).size());

		// Synced videos are assigned by age too, and a category already assigned is not assigned twice.
		new UpdateHandler(null).onSuccess("{\"videos\":[{\"server_id\":5,\"id\":\"newVid00001\",\"category\":\"numbers\","
				+ "\"title\":\"Ten green bottles\",\"age_range\":\"48:96\"}]}", null);
		// The range 48:96 leaves the 30-month-old at two videos and adds the new one for the
		// 60-month-old.
		assertEquals(2, store.getVideoIdsForProfile(younger).size());
		assertTrue(store.getVideoIdsForProfile(older).contains("newVid00001"));
		assertEquals(1, store.getProfileVideoCategories(older, AppCategory.education).size());
	}
}
