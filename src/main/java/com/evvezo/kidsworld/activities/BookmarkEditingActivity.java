/*
 * Edits the website bookmarks of one child profile, grouped into education, creativity and
 * entertainment lists. onCreate loads the profile from the "userId" extra and fills each list
 * through populateList. The add button opens BookmarkAdderDialog, which reports back through
 * onSelected with a URL and a category. There the URL is checked against Patterns.WEB_URL, stored
 * as a Bookmark, queued for a thumbnail download and linked to the profile, and the affected list
 * is rebuilt.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.BookmarkAdderDialog;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.dialogs.SelectionListener;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.ChildProfile;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarkEditingActivity extends FragmentActivity
		implements
			View.OnClickListener,
			SelectionListener,
			ProfilePictureHost {

	private ChildProfile profile;
	BookmarkCellAdapter educationAdapter;
	BookmarkCellAdapter creativityAdapter;
	BookmarkCellAdapter entertainmentAdapter;
	final String logTag = getClass().getSimpleName();

	/**
	 * Each call rereads the category's bookmarks from DataStore and installs a fresh adapter,
	 * replacing the previous one and its click listener.
	 */
	private void populateList(final AppCategory cat) {
		switch (cat) {
			case education :
				ArrayList<Bookmark> education = DataStore.getInstance()
						.getBookmarkAppsForProfile(profile.getId(),
								AppCategory.education);
				educationAdapter = new BookmarkCellAdapter(this, this,
						AppCategory.education, education);
				ListView l = (ListView) findViewById(R.id.educationListview);
				l.setAdapter(educationAdapter);
				l.setOnItemClickListener(educationAdapter);
				break;
			case entertainment :
				ArrayList<Bookmark> entertainment = DataStore.getInstance()
						.getBookmarkAppsForProfile(profile.getId(),
								AppCategory.entertainment);
				entertainmentAdapter = new BookmarkCellAdapter(this, this,
						AppCategory.entertainment, entertainment);
				ListView v = (ListView) findViewById(R.id.entertainmentListview);
				v.setAdapter(entertainmentAdapter);
				v.setOnItemClickListener(entertainmentAdapter);
				break;
			case creativity :
				ArrayList<Bookmark> creativity = DataStore.getInstance()
						.getBookmarkAppsForProfile(profile.getId(),
								AppCategory.creativity);
				creativityAdapter = new BookmarkCellAdapter(this, this,
						AppCategory.creativity, creativity);
				ListView creativityList = (ListView) findViewById(R.id.creativityListview);
				creativityList.setAdapter(creativityAdapter);
				creativityList.setOnItemClickListener(creativityAdapter);
				break;
			default :
				break;
		}
	}

	@Override
	public final void onSelected(final String url, final AppCategory category) {
		boolean success = true;
		String currentUrl = null;
		if (!(url.startsWith("http://") || url.startsWith("https://"))) {
			Pattern p = Patterns.WEB_URL;
			String formattedUrl = "http://" + url;
			Matcher m = p.matcher(formattedUrl);
			// The whole text must match WEB_URL, since the full text is stored as given.
			if (m.matches()) {
				currentUrl = formattedUrl;
			} else {
				success = false;
			}
		} else {
			Pattern p = Patterns.WEB_URL;
			Matcher m = p.matcher(url);
			if (m.matches()) {
				currentUrl = url;
			} else {
				success = false;
			}
		}
		if (success) {
			// The validated URL is passed to the Bookmark constructor twice.
			Bookmark b = new Bookmark(currentUrl, category, currentUrl);
			// insertBookmark returns a long id, which is narrowed to int and used to read the
			// stored bookmark back for the thumbnail request.
			int appId = (int) DataStore.getInstance().insertBookmark(b);
			Bookmark bookmarkApp = DataStore.getInstance().getBookmark(appId);

			if (bookmarkApp != null) {
				ChimaApplication.getInstance().getApiClient()
						.downloadThumbnail(bookmarkApp, null, null);
			}
			// The profile link is inserted even when the read-back bookmark was null.
			DataStore.getInstance().insertBookmarkApp(profile.getId(), appId);
			// Only the list of the bookmark's own category is rebuilt.
			switch (category) {
				case education :
					populateList(AppCategory.education);
					break;
				case creativity :
					populateList(AppCategory.creativity);
					break;
				case entertainment :
					populateList(AppCategory.entertainment);
					break;
				default :
					break;
			}
		}
		if (success) {
			MessageDialog alertDialog = new MessageDialog(this);
			alertDialog.setMessage(getString(R.string.bookmark_saved));
			alertDialog.show();
		} else {
			Toast.makeText(this, "Invalid url", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final int getProfileId() {
		// This depends on onCreate having set profile from the intent.
		return profile.getId();
	}

	@Override
	public final int getDefaultPictureRes() {
		return R.drawable.app_selector_avatar_area;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.helpButton :
				MessageDialog alertDialog = new MessageDialog(
						this);
				alertDialog
						.setMessageHtml(getString(R.string.bookmark_editing_help));
				alertDialog.show();
				break;
			case R.id.addWebsiteButton :
				// No reference is kept and show() is not called here; the dialog answers through
				// onSelected, since this activity is passed in as the listener.
				new BookmarkAdderDialog(this, this);
				break;
			default :
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same guarded lookup as the other settings screens. On any failure there is no layout
		// and profile stays null.
		if (getIntent() != null && getIntent().hasExtra("userId")) {
			final int userId = getIntent().getIntExtra("userId", -1);
			if (userId != -1) {
				ChildProfile tempProfile = (ChildProfile) DataStore
						.getInstance().getProfile(userId);
				if (tempProfile != null) {
					profile = tempProfile;

					setContentView(R.layout.bookmarks_selection_layout);

					TextView titleText = (TextView) findViewById(R.id.textViewTitle);
					String title = getResources().getString(
							R.string.bookmarks_editor_desc, profile.getName());
					titleText.setText(title);

					populateList(AppCategory.education);
					populateList(AppCategory.creativity);
					populateList(AppCategory.entertainment);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}
}
