/*
 * Lets the user sort launchable apps into education, creativity or entertainment by toggling
 * buttons on each row, then stores the choices through SaveAppsTask. onResume builds the list in
 * one of two ways: either fresh from the launcher apps, minus six browser packages and sorted by
 * AppCategoryComparator, or from the list kept in onPause. It then installs a
 * CategorizeAppsAdapter over that list. Each button tap edits an AppDownload in place and records
 * it in changedApps. saveChanges runs on Done, on back when opened from settings, and in
 * onSaveInstanceState. keepState tells AppUtils.showReminder in onStop whether the user is
 * leaving.
 */
package com.evvezo.kidsworld.activities;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.common.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class CategorizeInstalledAppsActivity extends ListActivity implements View.OnClickListener
{
	/**
	 * Adapter list captured in onPause, so that the next onResume reuses it instead of rebuilding
	 * from the installed apps. Done sets it back to null, which forces a rebuild.
	 */
	ArrayList<AppDownload> savedApps;
	/**
	 * Apps whose category was toggled. A set, so an app tapped several times is recorded once.
	 */
	HashSet<AppDownload> changedApps;
	boolean saved = false;
	final String tag = getClass().getSimpleName();
	/**
	 * Passed to AppUtils.showReminder in onStop. It is set false before the activity leaves
	 * through back or Done.
	 */
	protected boolean keepState = true;

	/**
	 * Only the presence of the LAUNCHED_BY_SETTINGS extra counts; its value is never read.
	 */
	private boolean isLaunchedBySettings()
	{
		return getIntent() != null && getIntent().hasExtra("LAUNCHED_BY_SETTINGS");
	}

	private void saveChanges()
	{
		if (!saved)
		{
			AppDownload[] changedArray = null;
			// From settings only the toggled apps are sent, and the set is cleared so that a later
			// save does not resend them. In the other flow every app in the adapter is sent.
			if (isLaunchedBySettings())
			{
				changedArray = changedApps.toArray(new AppDownload[changedApps.size()]);
				changedApps.clear();
			} else
			{
				ArrayList<AppDownload> downloadList = ((CategorizeAppsAdapter) getListAdapter()).getApps();
				changedArray = downloadList.toArray(new AppDownload[downloadList.size()]);
			}
			new SaveAppsTask(this).execute(changedArray);
		}

	}

	@Override
	public void onBackPressed()
	{
		this.keepState = false;
		// From settings, a back press saves and then finishes normally. Otherwise navigation is
		// handed to ChimaApplication.navigateBack, and no save happens here.
		if (isLaunchedBySettings())
		{
			saveChanges();
			super.onBackPressed();
		} else
		{
			ChimaApplication.getInstance().navigateBack(this);
		}
	}

	public void onCheckButtonClicked(View view)
	{
		saved = false;
		// The button's tag must hold the row position as an Integer. getItem uses it to find the
		// app for that row.
		AppDownload download = (AppDownload) getListAdapter().getItem((Integer) view.getTag());
		changedApps.add(download);
		// Check which radio button was clicked
		switch (view.getId())
		{
		// Each button toggles. Tapping the category the app already has resets it to tbd;
		// otherwise the app takes that category. For example, an education app tapped on
		// creativity becomes creativity, and a second creativity tap makes it tbd.
		case R.id.eduCategoryButton:
			if (download.category == AppCategory.education)
			{
				download.category = AppCategory.tbd;
			} else
			{
				download.category = AppCategory.education;
			}
			break;
		case R.id.creCategoryButton:
			if (download.category == AppCategory.creativity)
			{
				download.category = AppCategory.tbd;
			} else
			{
				download.category = AppCategory.creativity;
			}
			break;
			
		case R.id.entCategoryButton:
			if (download.category == AppCategory.entertainment)
			{
				download.category = AppCategory.tbd;
			} else
			{
				download.category = AppCategory.entertainment;
			}
			break;
			
		}

		// force list to refresh
		((CategorizeAppsAdapter) getListAdapter()).updateItem(download);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.help_button:
			MessageDialog dlg = new MessageDialog(this);
			dlg.setMessageHtml(getString(R.string.categorize_apps_help));
			dlg.show();
			break;
		case R.id.doneButton:
			// Saves before navigating away. savedApps is then nulled, so any later onResume
			// rebuilds the list from the installed apps.
			saveChanges();
			// if we are returning this result, our state is about to change
			keepState = false;
			if (isLaunchedBySettings())
				// this is actually the same behavior that happens on a back button press as well...
				onBackPressed();
			else
				ChimaApplication.getInstance().navigateNext(this);
			savedApps = null;
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorize_installed_apps_layout);
		changedApps = new HashSet<AppDownload>();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Keeps the edited list so that the categories shown survive a pause/resume cycle without
		// being reloaded.
		savedApps = ((CategorizeAppsAdapter) getListAdapter()).getApps();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		ImageView titleGraphic = (ImageView) findViewById(R.id.account_title);
		Drawable gradient = new ColorDrawable(getResources().getColor(R.color.pink_header));
		Drawable castle = getResources().getDrawable(R.drawable.header);
		Drawable[] drawables = { gradient, castle };
		// Paints the header as a pink colour layer with the header drawable stacked on top of it.
		titleGraphic.setBackgroundDrawable(new LayerDrawable(drawables));
		
		TextView titleText =(TextView) findViewById(R.id.account_title_text);
		titleText.setTypeface(AppUtils.loadTusjFont(this));
		
		TextView subTitleText =(TextView) findViewById(R.id.textView2);
		subTitleText.setTypeface(AppUtils.loadNillandFont(this));
		subTitleText =(TextView) findViewById(R.id.account_subtitle_text);
		subTitleText.setTypeface(AppUtils.loadNillandFont(this));
		
		TextView eduTitle =(TextView) findViewById(R.id.eduTitle);
		eduTitle.setTypeface(AppUtils.loadNillandFont(this));
		
		TextView creTitle =(TextView) findViewById(R.id.creTitle);
		creTitle.setTypeface(AppUtils.loadNillandFont(this));
		
		TextView entTitle =(TextView) findViewById(R.id.entTitle);
		entTitle.setTypeface(AppUtils.loadNillandFont(this));
		
		
		ArrayList<AppDownload> adapterList = null;
		if (savedApps == null)
		{
			// there were no saved apps, so start with a list of launchable apps & sort them out
			adapterList = AppUtils.getLauncherApps(this);
			
			// remove hardcoded browser packages from the list
			ArrayList<String> removedPackages = new ArrayList<String>();
			removedPackages.add("com.evvezo.kidsbrowser.education");
			removedPackages.add("com.evvezo.kidsbrowser.creativity");
			removedPackages.add("com.evvezo.kidsbrowser.entertainment");
			removedPackages.add("com.evvezo.kidsyoutubebrowser.education");
			removedPackages.add("com.evvezo.kidsyoutubebrowser.creativity");
			removedPackages.add("com.evvezo.kidsyoutubebrowser.entertainment");
			// Each hard-coded package is looked up in DataStore, and only the first match is
			// removed. ArrayList.remove matches by equals against the launcher list entries.
			for( String remove: removedPackages) {
				ArrayList<AppDownload> search = DataStore.getInstance().getAppsByPackageName(remove);
				if(search.size()>0) {
					adapterList.remove(search.get(0));
				}
			}
			
			// sort the apps by category
			AppDownload[] downloadArray = adapterList.toArray(new AppDownload[adapterList.size()]);
			// The comparator also receives the settings flag, so sort order can differ between the
			// two entry paths.
			Arrays.sort(downloadArray, new AppCategoryComparator(this, isLaunchedBySettings()));

			adapterList = new ArrayList<AppDownload>(Arrays.asList(downloadArray));

		} else
		{
			adapterList = savedApps;
		}

		CategorizeAppsAdapter adapter = new CategorizeAppsAdapter(this, adapterList, this);
		setListAdapter(adapter);

		// When opened from settings the footer pane is hidden, and leaving happens through back.
		if (isLaunchedBySettings())
		{
			findViewById(R.id.footer_pane).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
		// Saving here keeps pending edits even if the activity is destroyed while in the
		// background.
		saveChanges();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
		
		AppUtils.showReminder(this, keepState);
	}
}
