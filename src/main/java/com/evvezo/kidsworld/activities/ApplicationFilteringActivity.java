/*
 * A screen where a parent chooses which installed apps a child profile may use, shown as
 * education, creativity and entertainment lists. onCreate loads the profile named by the "userId"
 * extra and builds one RecommendedAppsAdapter per category from the same application list.
 * Long-pressing a row opens a context menu whose actions go to the adapter for the category read
 * from that row's tag. Search text goes to all three adapters through applySearchFilter. onPause
 * merges the selected packages of all three adapters and replaces the profile's stored app set, so
 * choices are saved whenever the screen leaves the foreground.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.adapters.RecommendedAppsAdapter;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.ChildProfile;

import java.util.ArrayList;

public class ApplicationFilteringActivity extends FragmentActivity
		implements
			View.OnClickListener,
			ProfilePictureHost {

	/** Applies the search text to all three category lists. */
	static void applySearchFilter(final ApplicationFilteringActivity activity,
			final String query) {
		// This needs the adapters that onCreate builds, and the same query narrows every list at
		// once.
		activity.entertainmentAdapter.filter(query);
		activity.educationAdapter.filter(query);
		activity.creativityAdapter.filter(query);
	}

	@Override
	public final int getProfileId() {
		// Without the extra, the activity finishes itself and -1 is returned as the profile id.
		if (getIntent() != null && getIntent().hasExtra("userId")) {
			return getIntent().getIntExtra("userId", -1);
		} else {
			finish();
			return -1;
		}
	}

	@Override
	public final int getDefaultPictureRes() {
		return R.drawable.app_selector_avatar_area;
	}

	RecommendedAppsAdapter entertainmentAdapter;
	RecommendedAppsAdapter educationAdapter;
	RecommendedAppsAdapter creativityAdapter;

	ListView educationList;
	ListView creativityList;
	ListView entertainmentList;

	private String logTag = getClass().getSimpleName();

	protected ChildProfile profile;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.help_button :
				MessageDialog alertDialog = new MessageDialog(
						this);
				alertDialog
						.setMessageHtml(getString(R.string.application_filtering_help));
				alertDialog.show();
				break;
			case R.id.clearButton :
				EditText view = (EditText) findViewById(R.id.searchView);
				// setText notifies the TextWatcher added in onCreate, just as typing does, so
				// clearing the box also reaches the filter.
				view.setText("");
				break;
			default :
				break;
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean response = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Each of the three menu items maps to one adapter action: recommendations, select all or
		// select none. Any other item is passed to the superclass, and its result is returned.
		switch (item.getItemId()) {
			case R.id.select_age_appropriate :
				// The category comes from the tag of the long-pressed row's view, taken from the
				// menu info.
				AppCategory category = (AppCategory) info.targetView.getTag();
				switch (category) {
					case creativity :
						creativityAdapter.applyRecommendations();
						break;
					case education :
						educationAdapter.applyRecommendations();
						break;
					case entertainment :
						entertainmentAdapter.applyRecommendations();
						break;
					default :
						break;
				}
				break;
			case R.id.select_all :
				category = (AppCategory) info.targetView.getTag();
				switch (category) {
					case creativity :
						creativityAdapter.selectAll();
						break;
					case education :
						educationAdapter.selectAll();
						break;
					case entertainment :
						entertainmentAdapter.selectAll();
						break;
					default :
						break;
				}
				break;
			case R.id.select_none :
				category = (AppCategory) info.targetView.getTag();
				switch (category) {
					case creativity :
						creativityAdapter.deselectAll();
						break;
					case education :
						educationAdapter.deselectAll();
						break;
					case entertainment :
						entertainmentAdapter.deselectAll();
						break;
					default :
						break;
				}
				break;
			default :
				response = super.onContextItemSelected(item);
				break;
		}
		return response;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra, an id of -1 or an unknown profile leaves the activity with no layout
		// and a null profile. onPause checks for that null.
		if (getIntent() != null && getIntent().hasExtra("userId")) {
			final int userId = getIntent().getIntExtra("userId", -1);
			if (userId != -1) {
				ChildProfile tempProfile = (ChildProfile) DataStore
						.getInstance().getProfile(userId);
				if (tempProfile != null) {
					profile = tempProfile;

					setContentView(R.layout.application_filtering_layout);

					TextView title = (TextView) findViewById(R.id.titleTextView);
					// The title from the layout is a format pattern, and the child's name is
					// inserted into it.
					String titleText = String.format(title.getText()
							.toString(), profile.getName());
					title.setText(titleText);

					educationList = (ListView) findViewById(R.id.educationListview);
					creativityList = (ListView) findViewById(R.id.creativityListview);
					entertainmentList = (ListView) findViewById(R.id.entertainmentListview);

					educationList.setTag(AppCategory.education);
					creativityList.setTag(AppCategory.creativity);
					entertainmentList.setTag(AppCategory.entertainment);

					// All three adapters get the same list of applications together with their own
					// category and the profile.
					ArrayList apps = DataStore.getInstance()
							.getAllApplications();

					educationAdapter = new RecommendedAppsAdapter(this,
							AppCategory.education, apps, profile);
					educationList.setAdapter(educationAdapter);
					educationList.setOnItemClickListener(educationAdapter);

					registerForContextMenu(educationList);

					creativityAdapter = new RecommendedAppsAdapter(this,
							AppCategory.creativity, apps, profile);
					creativityList.setAdapter(creativityAdapter);
					creativityList.setOnItemClickListener(creativityAdapter);
					creativityList.setTag(AppCategory.creativity);

					registerForContextMenu(creativityList);

					entertainmentAdapter = new RecommendedAppsAdapter(this,
							AppCategory.entertainment, apps, profile);
					entertainmentList.setAdapter(entertainmentAdapter);
					entertainmentList
							.setOnItemClickListener(entertainmentAdapter);

					registerForContextMenu(entertainmentList);

					EditText searchBox = (EditText) findViewById(R.id.searchView);

					SearchTextWatcher filterTextWatcher = new SearchTextWatcher(
							this, searchBox);

					searchBox.addTextChangedListener(filterTextWatcher);
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// All three lists share one context menu layout.
		inflater.inflate(R.menu.app_selector_menu, menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Without a profile onCreate set up no lists, so there is nothing to store.
		if (profile == null) {
			return;
		}
		// The three selections are joined into one list, and replaceProfileApps stores it in place
		// of the profile's previous app set.
		ArrayList appsIds = new ArrayList();
		appsIds.addAll(educationAdapter.getSelectedPackages());
		appsIds.addAll(creativityAdapter.getSelectedPackages());
		appsIds.addAll(entertainmentAdapter.getSelectedPackages());
		DataStore.getInstance().replaceProfileApps(profile.getId(), appsIds);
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
