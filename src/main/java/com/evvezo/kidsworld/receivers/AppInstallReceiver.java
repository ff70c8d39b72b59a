/*
 * Keeps the local app records in step with package broadcasts, but only once the device is fully
 * registered. A system package-added event either launches the updater package and marks its
 * record installed, or goes to handleInstalledPackage. A removal marks the record as updating when
 * the package is being replaced, and deletes it otherwise. The app's own package-added action
 * stores a package as downloading ahead of its install, using the name, mime type, category and
 * age range from extras.
 */
package com.evvezo.kidsworld.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.MimeType;
import com.evvezo.kidsworld.model.Parsers;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.listeners.ApiClient;
import com.evvezo.kidsworld.listeners.PackageResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppInstallReceiver extends BroadcastReceiver {

    final int defaultCode = 0;
    final int defaultFlag = 1;
    final String tag = getClass().getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
        // Before registration completes, every broadcast is ignored, so installs and removals in
        // that window leave the stored records unchanged.
        if(!ChimaApplication.getInstance().isFullyRegistered()) {
            return;
        }
		DataStore ds = DataStore.getInstance();
		String action = intent.getAction();
		String packageName = intent.getDataString();
		// The data string has the form package:com.example.app, so removing the first prefix
		// leaves the bare package name used by every lookup below.
		packageName = packageName.replaceFirst("package:", "");
        // Looked up once, before the action is checked; the add and remove branches treat only the
        // first entry as the package's record.
        List<AppDownload> apps = ds.getAppsByPackageName(packageName);
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            ///Decide whether the app is the Evvezo updater or not. If so, open it and return.
            if(packageName.equals("com.evvezo.appupdater")) {
                Intent myIntent = context.getPackageManager().getLaunchIntentForPackage("com.evvezo.appupdater");
                // A receiver context has no activity task, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
                AppDownload updater = null;
                List<AppDownload> updaters = DataStore.getInstance().getAppsByPackageName("com.evvezo.appupdater");
                // Without a stored record, the updater is still launched but nothing is written.
                if(updaters == null || updaters.size() <= 0) return;
                updater = updaters.get(0);
                updater.status = DownloadStatus.installed;//set status to installed
                DataStore.getInstance().updateApplication(updater);//storing to database
                return;

            }else
            {
                handleInstalledPackage(packageName, apps);
                return;
            }
        } else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // EXTRA_REPLACING is true when the removal is part of an update and an ADDED broadcast
            // for the same package follows, so the record is kept as updating instead of being
            // deleted.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if(packageName.equals("com.evvezo.appupdater") ){
                /// Nothing to do when the updater is removed
                return;
            }
            else{
                    DataStore dataStore = DataStore.getInstance();
                if (replacing) {
                    if (apps != null && apps.size() != 0) {
                        apps.get(0).status = DownloadStatus.updating;
                        dataStore.updateApplication(apps.get(0));
                    }
                } else {
                    dataStore.removeApplication(packageName);
                }
            }
		} else if (action.equals("com.evvezo.kidsworld.action.PACKAGE_ADDED")) {
			// Storing the package before it installs means the later system ADDED broadcast finds
			// it in apps and takes the known-package path in handleInstalledPackage.
			AppDownload app = new AppDownload();
			app.packageName = packageName;
			app.name = intent.getStringExtra("AppName");
			app.mimeType = Parsers.parseMimeType(intent.getStringExtra("mimetype"));
			app.category = Parsers.parseCategory(intent.getStringExtra("appcategory"));
            app.ageRange = intent.getStringExtra("agerange");
			app.status = DownloadStatus.downloading;
			ds.insertApplication(app);
			// insertApplication leaves the cache alone; this makes the package known for its PACKAGE_ADDED
			ds.updateApplication(app);
		}
	}

	/**
	 * Registers a newly installed package, or marks a known one as installed and
	 * assigns it to the child profiles whose age fits the app's age range.
	 */
	private void handleInstalledPackage(String packageName,
			List<AppDownload> apps) {
		DataStore dataStore = DataStore.getInstance();

		// Unknown package: it is stored as installed with its device label, a placeholder category
		// and the generic application mime type, then the API client is asked for real details
		// using the same list.
		if (apps == null || apps.size() == 0) {
			ApiClient apiClient = ChimaApplication.getInstance().getApiClient();
			AppDownload app = new AppDownload();
			app.name = AppUtils.getAppLabel(packageName);
			app.category = AppCategory.tbd;
			app.mimeType = MimeType.application;
			app.packageName = packageName;
			app.status = DownloadStatus.installed;
			ArrayList<AppDownload> installedApps = new ArrayList<AppDownload>();
			installedApps.add(app);
			dataStore.upsertApplications(installedApps);
			apiClient.getAppDetails(installedApps, packageName,
					new PackageResponseHandler(true));
		} else {
			AppDownload currentApp = apps.get(0);
            currentApp.status = DownloadStatus.installed;
			// A downloadId of zero marks a record with no tracked download, so the id is reset to
			// zero once it leaves the pending set.
			if (currentApp.downloadId != 0) {
				// stop tracking the finished download
				ChimaApplication.getInstance().getDownloadTracker().pendingDownloads.remove(
						currentApp.downloadId);
				currentApp.downloadId = 0;
			}
			dataStore.updateApplication(currentApp);
			// Each matching child profile is given this one-package list through its own
			// setProfileApps call.
			ArrayList<String> apps_packages = new ArrayList<String>();
			apps_packages.add(packageName);
			List<Profile> profiles = dataStore.getProfiles();
			for (Profile p : profiles) {
				// Parent profiles are skipped; only child profiles have a birthdate to check
				// against the age range.
				if (p.isParent()) {
					continue;
				}
				ChildProfile m = (ChildProfile)p;
				Calendar dob = Calendar.getInstance();
				SimpleDateFormat s = new SimpleDateFormat(m.getDateFormat());
				// If the birthdate cannot be parsed with the profile's own format, dob keeps the
				// current time from Calendar.getInstance(), and the age check still runs with it.
				try {
					dob.setTime(s.parse(m.getBirthdate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int ageInMonths = AppUtils.monthsSince(dob);
				// For example, a child born 30 months ago passes 30 here along with the app's
				// ageRange string.
				if (AppUtils.isAgeAllowed(currentApp.ageRange, ageInMonths)) {
					dataStore.setProfileApps(m.getId(), apps_packages);
				}
			}
		}		
	}	
}
