/*
 * addChild builds a dated child profile, gives it age-based bookmarks through
 * AppUtils.assignProfileContent and makes it current, and titles reads those bookmarks back for
 * one category. The tests drive KidsBrowserHome, KidBrowserWebview and BookmarkEditingActivity.
 * They check the web view's host rule by calling its WebViewClient's shouldOverrideUrlLoading
 * directly, where true means the URL is refused. Each test starts from TestApp.freshApp.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.BookmarkEditingActivity;
import com.evvezo.kidsworld.activities.KidBrowserWebview;
import com.evvezo.kidsworld.activities.KidsBrowserHome;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.ChildProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Kid browser: the category home, the site-locked web view and the bookmark editor. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/** A child of the given age in months, registered as RegisterChildActivity does it, made the current profile. */
	static int addChild(int monthsOld) {
		// The birth date is today moved back monthsOld months, e.g. 60 gives the same day five
		// years ago, written in the dd-MM-yyyy form with English digits.
		Calendar born = Calendar.getInstance();
		born.add(Calendar.MONTH, -monthsOld);
		String dob = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(born.getTime());
		ChildProfile child = new ChildProfile(1, "Kid" + monthsOld, null, dob, false, 60, 30, 30, 0x800005A0);
		int id = DataStore.getInstance().insertProfile(child);
		// Content is assigned after the insert because it takes the new row id; the profile object
		// supplies the birth date used for the age.
		AppUtils.assignProfileContent(id, child);
		ChimaApplication.getInstance().setProfile(id);
		return id;
	}

	/**
	 * getBookmarkAppsForProfile yields plain objects, so each one is cast to Bookmark; the titles
	 * keep the store's order.
	 */
	static ArrayList<String> titles(int profileId, AppCategory category) {
		ArrayList<String> titles = new ArrayList<>();
		for (Object b : DataStore.getInstance().getBookmarkAppsForProfile(profileId, category)) {
			titles.add(((Bookmark) b).title);
		}
		return titles;
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * The activity places its WebView as the first child of webViewPlaceholder; the rotation test
	 * relies on finding the same instance there again.
	 */
	private static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
	}

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
	}

	@Test
	public void browseCategoryOpensApprovedSite() {
		addChild(60);
		Activity home = Robolectric.buildActivity(KidsBrowserHome.class,
				intent(KidsBrowserHome.class).putExtra("category", "education")).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.bookmarks_grid);
		// A 60-month child has exactly one education site, and the empty message is hidden.
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Animal Facts", ((TextView) cell.findViewById(R.id.bookmark_name)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());

		// Tapping the cell must start KidBrowserWebview with the bookmark's address in the url
		// extra.
		grid.performItemClick(cell, 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KidBrowserWebview.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/animals", next.getStringExtra("url"));
	}

	@Test
	public void siteBrowserLoadsSiteAndRefusesOtherHosts() {
		Activity browser = Robolectric.buildActivity(KidBrowserWebview.class,
				intent(KidBrowserWebview.class).putExtra("url", "www.example.com/animals")).setup().get();
		WebView web = webView(browser);
		assertEquals("http://www.example.com/animals", shadowOf(web).getLastLoadedUrl());

		// The link to another host is refused and the refusal is shown as a toast.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.other.org/ads"));
		assertEquals("Sorry, that leads outside the site", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void siteBrowserButtonsWorkAfterRotation() {
		KidBrowserWebview browser = Robolectric.buildActivity(KidBrowserWebview.class,
				intent(KidBrowserWebview.class).putExtra("url", "http://www.example.com/animals")).setup().get();
		WebView web = webView(browser);
		web.loadUrl("http://www.example.com/cats");
		Configuration landscape = new Configuration(browser.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// onConfigurationChanged is called directly, as for a rotation the activity handles
		// itself; the WebView must survive, and the home button must load the start page, not the
		// cats page loaded last.
		browser.onConfigurationChanged(landscape);
		assertSame(web, webView(browser));
		browser.findViewById(R.id.home_button).performClick();
		assertEquals("http://www.example.com/animals", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void domainRuleAllowsSameHostAndSubdomainsOnly() {
		Activity browser = Robolectric.buildActivity(KidBrowserWebview.class,
				intent(KidBrowserWebview.class).putExtra("url", "http://www.example.com/animals")).setup().get();
		WebView web = webView(browser);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The same host, the bare domain and any subdomain of example.com pass, and none of them
		// shows a toast.
		assertFalse("same host", client.shouldOverrideUrlLoading(web, "http://www.example.com/cats"));
		assertFalse("bare domain", client.shouldOverrideUrlLoading(web, "https://example.com/"));
		assertFalse("subdomain", client.shouldOverrideUrlLoading(web, "http://kids.example.com/play"));
		assertNull(ShadowToast.getLatestToast());
		assertTrue("other host", client.shouldOverrideUrlLoading(web, "http://www.example.org/"));
		// badexample.com ends with the same letters but is not a subdomain, so a check on the
		// string's ending alone would let it through.
		assertTrue("same ending letters", client.shouldOverrideUrlLoading(web, "http://badexample.com/"));
		// The count below finds only two toasts across these four refusals, so not every refusal
		// shows one.
		assertTrue("no url", client.shouldOverrideUrlLoading(web, (String) null));
		assertTrue("scheme the parser rejects", client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void editorTogglesAndAddsBookmarks() {
		int kid = addChild(40);
		BookmarkEditingActivity editor = Robolectric.buildActivity(BookmarkEditingActivity.class,
				intent(BookmarkEditingActivity.class).putExtra("userId", kid)).setup().get();

		// With no icon bundled or downloaded yet, the category's default icon shows.
		ListView education = (ListView) editor.findViewById(R.id.educationListview);
		// The icon cell is a LayerDrawable, and its app_cell_icon layer must come from
		// default_edu.
		LayerDrawable cell = (LayerDrawable) education.getAdapter().getView(0, null, education).findViewById(R.id.app_icon).getBackground();
		assertEquals(R.drawable.default_edu, shadowOf(cell.findDrawableByLayerId(R.id.app_cell_icon)).getCreatedFromResId());

		// A tap on the approved site removes it from the child, a second tap gives it back.
		education.performItemClick(null, 0, 0);
		assertTrue(titles(kid, AppCategory.education).isEmpty());
		education.performItemClick(null, 0, 0);
		assertEquals("[Animal Facts]", titles(kid, AppCategory.education).toString());

		// A valid address with a category is stored for the child and confirmed.
		editor.findViewById(R.id.addWebsiteButton).performClick();
		Dialog adder = ShadowDialog.getLatestDialog();
		((EditText) adder.findViewById(R.id.addBookmarkEditText)).setText("www.sea-life.example.net");
		((Spinner) adder.findViewById(R.id.categorySpinner)).setSelection(2);
		adder.findViewById(R.id.doneButton).performClick();
		assertFalse(adder.isShowing());
		// Done closes the adder, and a second dialog confirms the save with the bookmark_saved
		// text.
		Dialog saved = ShadowDialog.getLatestDialog();
		assertEquals(editor.getString(R.string.bookmark_saved),
				((TextView) saved.findViewById(R.id.message)).getText().toString());
		assertTrue(titles(kid, AppCategory.entertainment).contains("http://www.sea-life.example.net"));
		ListView entertainment = (ListView) editor.findViewById(R.id.entertainmentListview);
		// After the save, the entertainment list holds two rows.
		assertEquals(2, entertainment.getAdapter().getCount());

		// Text that is no web address is refused.
		editor.findViewById(R.id.addWebsiteButton).performClick();
		adder = ShadowDialog.getLatestDialog();
		((EditText) adder.findViewById(R.id.addBookmarkEditText)).setText("not a website");
		adder.findViewById(R.id.doneButton).performClick();
		assertEquals("Invalid url", ShadowToast.getTextOfLatestToast());
		// The refused text adds no bookmark; four rows remain, counting the one saved above.
		assertEquals(4, DataStore.getInstance().getBookmarks().size());
	}

	@Test
	public void bookmarksAreAssignedByAgeToEachProfile() {
		int younger = addChild(40);
		int older = addChild(60);
		// At 40 months the child gets Animal Facts and Drawing Board but no entertainment site; at
		// 60 months Puzzle Games is added.
		assertEquals("[Animal Facts]", titles(younger, AppCategory.education).toString());
		assertEquals("[Drawing Board]", titles(younger, AppCategory.creativity).toString());
		assertTrue(titles(younger, AppCategory.entertainment).isEmpty());
		assertEquals("[Puzzle Games]", titles(older, AppCategory.entertainment).toString());

		// The current profile (older) was made last; the younger child's browser shows its empty message.
		ChimaApplication.getInstance().setProfile(younger);
		// KidsBrowserHome reads the current profile, so the younger child's empty entertainment
		// tab shows the empty view.
		Activity home = Robolectric.buildActivity(KidsBrowserHome.class,
				intent(KidsBrowserHome.class).putExtra("category", "entertainment")).setup().get();
		assertEquals(0, ((GridView) home.findViewById(R.id.bookmarks_grid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
	}
}
