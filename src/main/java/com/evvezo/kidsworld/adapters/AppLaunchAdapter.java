/*
 * Supplies grid cells for the installed apps of one profile in one category, and launches an app
 * when its cell is tapped. The constructor filters the profile's downloads into the inherited apps
 * list. getView draws each app with its icon from loadIcon and a ring that depends on its
 * category. onItemClick checks the time budget through AppTimeManager, then records the launch,
 * saves resume data to shared preferences and starts the app. When no time is left, it logs a
 * usage event and, if a listener is set, notifies the listener and plays a sound.
 */
package com.evvezo.kidsworld.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.activities.KidsBrowserHome;
import com.evvezo.kidsworld.activities.VideoCategoryActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.SubscriptionDialog;
import com.evvezo.kidsworld.modes.AppTimeManager;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.EventType;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.model.UsageEvent;
import com.evvezo.kidsworld.services.ChimaHeartService;

import java.util.ArrayList;

/**
 * The Context passed to the constructor must implement AppListHost, or the cast in the constructor
 * throws ClassCastException.
 */
public final class AppLaunchAdapter extends BaseAppAdapter implements AdapterView.OnItemClickListener {
	LayoutInflater inflater;
	AppListHost host;
	protected AppCategory category;
	ArrayList profilePackages;
	AppLaunchListener listener;

	public AppLaunchAdapter(int profileId, Context context, AppCategory category) {
		super(context);
		this.category = category;
		this.host = (AppListHost) context;

		profilePackages = DataStore.getInstance().getProfileApps(profileId);

		DataStore db = DataStore.getInstance();
		ArrayList appList = db.getProfileApps(profileId);
		String cat = category.toString();
		ArrayList profileDownloads = db.getApplicationsByPackages(appList);

		// A download is kept only if it matches the adapter's category, is installed and is not
		// listed yet, so a repeated download from the database yields one cell.
		if (profileDownloads != null) {
			for (AppDownload download : (ArrayList<AppDownload>) profileDownloads) {
				if (download.category == category && !apps.contains(download) && download.status == DownloadStatus.installed) {
					apps.add(download);
				}
			}
		}

	}

	/**
	 * The listener is optional; without one, running out of time is still logged but no callback
	 * or sound follows.
	 */
	public final void setListener(AppLaunchListener listener) {
		this.listener = listener;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AppDownload currentApp = (AppDownload) apps.get(position);
		// A given convertView is reused; the inflater is fetched only when a new view has to be
		// inflated.
		if (v == null) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.application, parent, false);
		}

		ImageView iconImageView = (ImageView) v.findViewById(R.id.image);
		iconImageView.setBackgroundDrawable(loadIcon(currentApp));
		iconImageView.setContentDescription(currentApp.name);

		// Grid Cell ring change

		View target = v.findViewById(R.id.grid_cell);
		// Apps outside these three categories leave the grid_cell background as the layout or the
		// reused view had it.
		if (currentApp.category == AppCategory.creativity) {
			target.setBackgroundResource(R.drawable.creativity_outerring);
		} else if (currentApp.category == AppCategory.education) {
			target.setBackgroundResource(R.drawable.education_outerring);
		} else if (currentApp.category == AppCategory.entertainment) {
			target.setBackgroundResource(R.drawable.entertainment_outerring);
		}
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final AppDownload appDownload = (AppDownload) apps.get(position);
		// Game library packages take the subscription branch only while syncFlag is nonzero;
		// otherwise they launch like any other app.
		if (appDownload.packageName.startsWith("com.evvezo.epgamelibrary") && CommonInformation.instance.syncFlag != 0) {
			SubscriptionDialog sub = new SubscriptionDialog(getContext());

		} else {
			MediaPlayer mPlayer = new MediaPlayer();
			// For doNotTrackTime apps the short-circuit skips tryStartApp entirely, so their start
			// is not checked against the time budget.
			if (appDownload.doNotTrackTime || AppTimeManager.getInstance().tryStartApp(appDownload, System.currentTimeMillis())) {
				ChimaApplication.getInstance().recordAppLaunch(appDownload.packageName, appDownload.name, appDownload.category);
				ResumeState resumeState = new ResumeState(context);
				int profileId = ChimaApplication.getInstance().getCurrentProfileId();
				String packageName = appDownload.packageName;
				long appStartTime = System.currentTimeMillis();
				// Profile, package and start time are stored under fixed keys; commit writes them
				// synchronously before any activity or service is started.
				SharedPreferences.Editor editor = resumeState.prefs.edit();
				editor.putInt("profile_id", profileId);
				editor.putString("package_name", packageName);
				editor.putLong("app_start_time", appStartTime);
				editor.commit();

				switch (appDownload.mimeType) {
				case application:
					// The kids browser and the video browser open internal activities and pass the
					// adapter's category name as the "category" extra, instead of launching a
					// separate package.
					if (appDownload.packageName.startsWith("com.evvezo.kidsbrowser")) {
						Intent intent = new Intent(context, KidsBrowserHome.class);
						intent.putExtra("category", this.category.toString());
						context.startActivity(intent);
					} else if (appDownload.packageName.startsWith("com.evvezo.kidsyoutubebrowser")) {
						Intent intent = new Intent(context, VideoCategoryActivity.class);
						intent.putExtra("category", this.category.toString());
						context.startActivity(intent);
					} else {
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(appDownload.packageName);
						// A package without a launch intent starts nothing, although its launch
						// and resume data have already been recorded above.
						if (intent == null) {
							break;
						}
						String packageToStart = appDownload.packageName;

						// The launch itself goes to ChimaHeartService with COMMAND 3 and the
						// package name; the launch intent is used here only to check that one
						// exists.
						Intent i = new Intent(this.getContext(), ChimaHeartService.class);
						i.putExtra("packageName", packageToStart);
						i.putExtra("COMMAND", 3);
						this.getContext().startService(i);
					}

					break;

				}

			} else {

				// A refused start is stored as APP_START_FAILED_NO_TIME with the current profile
				// and time, whether or not a listener is set.
				UsageEvent ue = new UsageEvent(ChimaApplication.getInstance().getCurrentProfileId(), EventType.APP_START_FAILED_NO_TIME, appDownload.packageName, System.currentTimeMillis(),
						appDownload.name, appDownload.category);
				DataStore.getInstance().insertUsage(ue);
				// no time left for this app
				if (listener != null) {
					// tell the host about it

					listener.onNoTimeLeft();
					MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.cant_start_app);
					mediaPlayer.setLooping(false);
					// The player releases itself when the sound ends, so repeated refused taps do
					// not keep players alive.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) { mp.release(); }
					});
					mediaPlayer.start();
				}
			}
		}
	}
}
