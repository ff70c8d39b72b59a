/*
 * Saves the given apps off the UI thread: the store upsert first, then the selected-app update,
 * then the saved flag on the activity. The pre- and post-execute hooks only call super.
 */
package com.evvezo.kidsworld.activities;

import android.os.AsyncTask;

import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Task that saves the given applications in the background and then
 * updates the activity's categorized apps.
 */
final class SaveAppsTask extends AsyncTask {
	final CategorizeInstalledAppsActivity activity;

	SaveAppsTask(CategorizeInstalledAppsActivity activity) {
		super();
		this.activity = activity;
	}

	protected final Object doInBackground(Object... params) {
		// The varargs array itself is cast, so the task must be run with an AppDownload[] as the
		// argument array. Passing separate arguments builds an Object[], and the cast would fail.
		AppDownload[] applications = (AppDownload[]) params;
		ArrayList apps = new ArrayList(Arrays.asList(applications));
		DataStore store = DataStore.getInstance();
		// The store is written before AppUtils sees the array, so the selected-app update runs
		// after the upsert has returned.
		store.upsertApplications(apps);

		AppUtils.updateSelectedApps(applications);

		// The flag is set on the background thread, and only after both saves return without
		// throwing.
		activity.saved = true;
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
