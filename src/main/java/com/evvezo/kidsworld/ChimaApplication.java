/*
 * Holds the app-wide state of the launcher: the current view mode (profile selection, child or
 * parent), the current profile id, the registration screen flow and the periodic server sync and
 * usage purge tasks. onCreate sets the singleton, loads shared settings, picks the start mode,
 * seeds the app table on first run, resumes a previously running app unless the device rebooted
 * since, registers screen and shutdown receivers and starts the scheduled tasks. setProfile
 * derives and stores the mode from a profile, and applyMode then shows the matching screen.
 * navigate moves the ScreenStateTracker through its transition table and opens the activity for
 * the new state. syncWithServer pushes changed profiles, deletions, usage events and insights
 * through the ApiClient.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import com.evvezo.kidsworld.activities.CategorizeInstalledAppsActivity;
import com.evvezo.kidsworld.activities.ForgotPasswordActivity;
import com.evvezo.kidsworld.activities.LoginExistingAccountActivity;
import com.evvezo.kidsworld.activities.LoginSelectProfileActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.RegisterChildActivity;
import com.evvezo.kidsworld.activities.RegisterDefaultPatternActivity;
import com.evvezo.kidsworld.activities.RegisterOfflineActivity;
import com.evvezo.kidsworld.activities.RegisterParentActivity;
import com.evvezo.kidsworld.activities.RegistrationSubscribeActivity;
import com.evvezo.kidsworld.activities.SetSelfAsHomeActivity;
import com.evvezo.kidsworld.activities.WelcomeScreenActivity;
import com.evvezo.kidsworld.callbacks.ProfileLoadCallback;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.AppsProviderConstants;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.EventType;
import com.evvezo.kidsworld.model.MimeType;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.Recommendation;
import com.evvezo.kidsworld.model.ResumeState;
import com.evvezo.kidsworld.model.UsageEvent;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.listeners.ApiClient;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.listeners.ServerRequests;
import com.evvezo.kidsworld.listeners.UpdateHandler;
import com.evvezo.kidsworld.modes.AppTimeManager;
import com.evvezo.kidsworld.modes.DownloadTracker;
import com.evvezo.preinstall.PreinstallLoader;
import com.evvezo.kidsworld.services.ChimaHeartService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application class; keeps app-wide state and exposes a singleton instance
 * of itself for use by other components.
 */
public class ChimaApplication extends Application {
	
	/**
	 * Handle of the periodic sync task; it stays non-null once set, which is how
	 * scheduleServerSync schedules the task only once per process.
	 */
	private ScheduledFuture<?> syncFuture;
	/**
	 * Handle of the periodic purge task; the null check in startRegisteredServices relies on it to
	 * schedule the purge only once.
	 */
	private ScheduledFuture<?> purgeFuture;
	/**
	 * Current view mode. It is set in onCreate, changed by setProfile and resetToWelcome, and it
	 * drives applyMode, onAppDownloaded and isSettingsUnlocked.
	 */
	ViewMode mode;
	AudioManager audioManager;
	private ApiClient apiClient;
	DownloadTracker downloadTracker;
	TelephonyManager telephonyManager;
	ScreenStateTracker screenStateTracker;
	DataStore dataStore;
	String tag = ChimaApplication.class.getSimpleName();   
	/**
	 * Id last passed to setProfile, kept even when no profile matched it; every usage event is
	 * tagged with it.
	 */
	private int currentProfileId;
	/**
	 * Launch event awaiting its duration: created by recordAppLaunch or trackAppUsage, and
	 * completed and cleared by trackAppUsage.
	 */
	private UsageEvent pendingLaunch;
	/**
	 * Null until the first addProfileLoadCallback, so setProfile checks for null before notifying.
	 */
	ArrayList<ProfileLoadCallback> profileLoadCallbacks;
	static Handler heartHandler;
	/** Set while HeartServiceHandler has the heart service stopped; only then is it restarted. */
	static boolean serviceStopped = false;
	
	// The receiver that deals when the screen goes OFF.
	private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	
	// The receiver that deals when the device gets shutdown
	private final BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
	
	// Checks when the screen is unlocked.
	private final BroadcastReceiver screenUnlockReceiver = new ScreenUnlockReceiver(this);
	
	/**
	 * There is one thread, so the sync and purge tasks never run at the same time.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Nesting depth of beginDialog and endDialog calls; orientation is saved and locked only on
	 * the first call and restored when the depth returns to zero.
	 */
	private int dialogCount = 0;
	/**
	 * Orientation the activity had before the outermost dialog locked it to landscape.
	 */
	private int savedOrientation = 0;
	
	/** Singleton instance. */
	private static ChimaApplication instance;
	
	/** Get instance of itself. */
	public static ChimaApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}
	
	/**
	 * Shows the screen for the current mode; onStartup is only passed on to showParentHome, where
	 * true launches the previous home app, and any other mode shows nothing.
	 */
	private void applyMode(Context context, boolean onStartup) {
		String.format("Current profile: %d, Current Mode: %s", currentProfileId, mode.toString());
		switch (mode) {
			case ProfileSelection: showProfileSelection(context);
			break;
			case ChildMode: AppUtils.openLauncher(context);
			break;
			case ParentMode: showParentHome(context, onStartup);
			break;
			default: break;
		}
	}
	
	/**
	 * The new-task flag is needed because context may be the application context; the heart
	 * service started here is the one showParentHome stops.
	 */
	private void showProfileSelection(Context context) {
		String setting = "Setting is: ";
		setting += CommonInformation.instance.childRingerMode.toString();
		Intent i = new Intent(context, ProfileSelectorActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		context.startService(new Intent(this, ChimaHeartService.class));
	}
	
	/**
	 * Stops the heart service, and falls back to AppUtils.getFallbackHomePackage when no previous
	 * home was recorded, so oldHome is set before it is used.
	 */
	private void showParentHome(Context context, boolean startOldHome) {
        stopService(new Intent(this, ChimaHeartService.class));
        final CommonInformation info = CommonInformation.instance;
        if (info.prevHome == null) {
            info.setPrevHome(AppUtils.getFallbackHomePackage());
        }
        String oldHome = info.prevHome;
        if (startOldHome) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setPackage(oldHome);
			PackageManager pm = context.getPackageManager();
			// Resolves the home activity inside the previous home package; if that package has
			// none, nothing is launched but downloads are still announced.
			ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
			if (resolveInfo != null) {
				// Builds an explicit intent naming the resolved component, so the chosen home
				// starts instead of the system home chooser.
				intent = new Intent(intent);
				intent.setClassName(resolveInfo.activityInfo.applicationInfo.packageName,
					resolveInfo.activityInfo.name);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		// Runs whether or not a home was launched, so parent mode always sees the apps already
		// marked as downloaded.
		notifyDownloads();
	}
	
	/**
	* Re-announces every app that is already marked as downloaded.
	*/
	private void notifyDownloads() {
		// Each app goes through onAppDownloaded again, which rewrites its status and, depending on
		// build and mode, sends an install broadcast or posts a notification.
		ArrayList<AppDownload> downloaded = 
			dataStore.getAppsByStatus(DownloadStatus.downloaded);
		for (AppDownload a : downloaded) {
			onAppDownloaded(a);
		}
	}
	
	/**
	 * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK; an
	 * Activity context keeps its own task.
	 */
	private static void startActivityFrom(Intent intent, Context fromContext) {
		if (!(fromContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		fromContext.startActivity(intent);
	}
	
	/** Sets the current profile we're using. */
	public final void setProfile(int profileId) {
		// A parent profile gives ParentMode, a child profile gives ChildMode and an unknown id
		// gives ProfileSelection. The firewall is told only when entering ParentMode, or when an
		// unknown id moves the app out of ParentMode; for example setProfile with an unmatched id
		// while in parent mode sends ProfileSelection and the callbacks receive null.
		Profile newProfile = dataStore.getProfile(profileId);
		if (newProfile != null) {
			if (newProfile.isParent()) {
				if (mode != ViewMode.ParentMode) {
					AppUtils.sendFirewallMode(this, ViewMode.ParentMode);
				}
				mode = ViewMode.ParentMode;
			} else {
				mode = ViewMode.ChildMode;
			}
		} else {
			if (mode == ViewMode.ParentMode) {
				AppUtils.sendFirewallMode(this, ViewMode.ProfileSelection);
			}
			mode = ViewMode.ProfileSelection;
		}
		currentProfileId = profileId;
		/** Update preferences; child mode is stored as profile selection. */
		CommonInformation info = CommonInformation.instance;
		ViewMode lastMode = (mode == ViewMode.ChildMode ? ViewMode.ProfileSelection : mode);
		SharedPreferences.Editor editor = PreferenceManager
			.getDefaultSharedPreferences(info.context).edit();
		editor.putString("last_device_mode", lastMode.toString());
		// commit writes synchronously, so the stored mode is saved before any callback runs.
		editor.commit();
		if (profileLoadCallbacks != null)
		for (ProfileLoadCallback cb : profileLoadCallbacks) {
			// Callbacks receive null when the id matched no profile.
			cb.onProfileLoaded(newProfile);
		}
	}
    
    /** Change the profile and immediately navigate to it. */
	public final void setProfileAndLaunch(int profileId, Context context,
		boolean backToOldHome) {
		// setProfile runs first so applyMode sees the new mode; backToOldHome only has an effect
		// when the result is ParentMode.
		setProfile(profileId);
		applyMode(context, backToOldHome);
	}
	
	/**
	 * context must be an Activity because of the cast. With two nested dialogs the count goes 0 to
	 * 1, saving and locking the orientation, then 1 to 2, which changes nothing; the saved value
	 * is restored only when endDialog brings the count back to 0.
	 */
	public final void beginDialog(Context context) {
		if (dialogCount == 0) {
		    savedOrientation = ((Activity) context).getRequestedOrientation();
	        ((Activity)context).setRequestedOrientation(ActivityInfo
	               .SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	    dialogCount++;
	}
	
	public final void addProfileLoadCallback(ProfileLoadCallback cb) {
		if (profileLoadCallbacks == null) {
			profileLoadCallbacks = new ArrayList<>();
		}
		// There is no duplicate check, so a callback added twice is called twice per setProfile.
		profileLoadCallbacks.add(cb);
	}
	
	/**
	* An app has been downloaded. Marks it as such and either asks the
	* system services to install it or notifies the parent.
	*/
	public final void onAppDownloaded(AppDownload download) {
        // The downloaded status is saved before branching, so it is recorded even when neither
        // branch below runs, which is the case for a child mode on a non-firmware build.
        download.status = DownloadStatus.downloaded;
	    dataStore.updateApplication(download);
	    
	    if (CommonInformation.instance.isFirmwareVersion) {
	        Intent installIntent = new Intent("com.evvezo.epservices.INSTALL");
            String sendPath = download.localFilePath;
            if (sendPath != null && sendPath.startsWith("file://")) {
                sendPath = sendPath.replace("file://", "");
            }
            installIntent.putExtra("filepath", sendPath);
            sendBroadcast(installIntent);
        } else if (mode == ViewMode.ParentMode) {
			// In parent mode on other builds, a notification opens the APK with the
			// package-archive MIME type so the system installer handles it.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setContentTitle(getString(R.string.app_downloaded_notification_title));
			mBuilder.setContentText(getResources().getString(
				R.string.app_downloaded_notification_message));
			mBuilder.setAutoCancel(true);
			Intent resultIntent = new Intent(Intent.ACTION_VIEW);
			resultIntent.setDataAndType(Uri.parse(download.localFilePath),
				"application/vnd.android.package-archive");
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pi);
				
			NotificationManager mNotifyMgr = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The transaction id is used as the notification id, so announcing the same download
			// again replaces its earlier notification.
			mNotifyMgr.notify(download.transactionId, mBuilder.getNotification());
		}
    }
	
	static boolean initialized = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// This is set first because isFullyRegistered and scheduleServerSync below are called
		// through the instance.
		instance = this;
		Context context = getApplicationContext();
		/** Load preferences etc. */
		if (CommonInformation.instance == null) {
			CommonInformation.instance = new CommonInformation(context);
		}
		
		// A registered device set to show profile selection on screen off, with no secure
		// keyguard, starts in ChildMode; otherwise the last stored mode is used. isFullyRegistered
		// here creates the ScreenStateTracker on first use.
		if (instance.isFullyRegistered() && CommonInformation.instance.profileSelectorOnScreenOff
			&& !AppUtils.isKeyguardSecure(context)) {
			mode = ViewMode.ChildMode;
		} else {
			mode = CommonInformation.instance.lastDeviceMode;
		}
		String modeLog = "Mode read as: " + mode.toString();
		/** Load data store. */
		dataStore = new DataStore(context);
		downloadTracker = new DownloadTracker(context);
		ArrayList<AppDownload> apps = DataStore.getInstance().getAllApplications();
		boolean tableEmpty = apps.size() == 0;
		// Only on an empty app table: preinstall data is imported, six browser and video entries
		// are saved as installed, and the games are marked as added with the same call the next
		// block makes after importing them.
		if (tableEmpty) {
					PreinstallLoader.importPreinstallData(ChimaApplication.this);
					ArrayList<AppDownload> stockApps = new ArrayList<>(3);
					AppDownload genericApp = new AppDownload();
					genericApp.category = AppCategory.entertainment;
					genericApp.mimeType = MimeType.application;
					genericApp.name = "Kids entertainment browser";
					genericApp.packageName = "com.evvezo.kidsbrowser.entertainment";
					genericApp.status = DownloadStatus.installed;
					stockApps.add(genericApp);
					
					AppDownload genericApp1 = new AppDownload();
					genericApp1.category = AppCategory.creativity;
					genericApp1.mimeType = MimeType.application;
					genericApp1.name = "Kids creativity browser";
					genericApp1.packageName = "com.evvezo.kidsbrowser.creativity";
					genericApp1.status = DownloadStatus.installed;
					stockApps.add(genericApp1);
					
					AppDownload genericApp2 = new AppDownload();
					genericApp2.category = AppCategory.education;
					genericApp2.mimeType = MimeType.application;
					genericApp2.name = "Kids education browser";
					genericApp2.packageName = "com.evvezo.kidsbrowser.education";
					genericApp2.status = DownloadStatus.installed;
					stockApps.add(genericApp2);
										
					AppDownload genericApp3 = new AppDownload();
					genericApp3.category = AppCategory.education;
					genericApp3.mimeType = MimeType.application;
					genericApp3.name = "Kids education videos";
					genericApp3.packageName = "com.evvezo.kidsyoutubebrowser.education";
					genericApp3.status = DownloadStatus.installed;
					stockApps.add(genericApp3);
					
					AppDownload genericApp4 = new AppDownload();
					genericApp4.category = AppCategory.creativity;
					genericApp4.mimeType = MimeType.application;
					genericApp4.name = "Kids creativity videos";
					genericApp4.packageName = "com.evvezo.kidsyoutubebrowser.creativity";
					genericApp4.status = DownloadStatus.installed;
					stockApps.add(genericApp4);
					
					AppDownload genericApp5 = new AppDownload();
					genericApp5.category = AppCategory.entertainment;
					genericApp5.mimeType = MimeType.application;
					genericApp5.name = "Kids entertainment videos";
					genericApp5.packageName = "com.evvezo.kidsyoutubebrowser.entertainment";
					genericApp5.status = DownloadStatus.installed;
					stockApps.add(genericApp5);
					
					dataStore.upsertApplications(stockApps);
					CommonInformation.instance.markEpgamesAppsAdded();
		}
		// Covers installs whose app table already had rows but which have not imported the games
		// yet.
		if (!CommonInformation.instance.epgamesAppsAdded) {
			PreinstallLoader.importGameApps();
			CommonInformation.instance.markEpgamesAppsAdded();
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = 
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Creates the ApiClient now instead of on the first request.
		getApiClient();
		
		/* Set up app time tracking. */
  		AppTimeManager.init(context);
		
		/* Resume the app that was running before the application stopped,
		 * unless the device has rebooted since.
		 */
		ResumeState state = new ResumeState(this);
		boolean doResume = state.shouldResume();
		CommonInformation bootInfo = CommonInformation.instance;
		String currentBootId = CommonInformation.readBootId();
		SharedPreferences bootPrefs = PreferenceManager.getDefaultSharedPreferences(bootInfo.context);
		// With no stored boot id the current one is the default, so the first start does not count
		// as a restart. For example stored A and current B means a reboot, so the saved resume
		// state is cleared.
		String previousBootId = bootPrefs.getString("lastBootId", currentBootId);
		String.format("Previous bootid: %s\nCurrent  bootid: %s", previousBootId, currentBootId);
		boolean restarted = !previousBootId.equals(currentBootId);
		String.format("Previous bootid: %s\nCurrent  bootid: %s", previousBootId, currentBootId);
		SharedPreferences.Editor bootEditor = bootPrefs.edit();
		// The stored boot id is overwritten on every start, so a restart is detected only on the
		// first start after a reboot.
		bootEditor.putString("lastBootId", currentBootId);
		bootEditor.commit();
		if (restarted) {
			state.clear();
			doResume = false;
		}
		if (doResume) {
			try {
				// Resumes the first app with the saved package name; setProfile restores the saved
				// profile and mode before app time tracking restarts it. If tryStartApp refuses,
				// the current app is stopped. Any exception, for example when no app has that
				// package, is printed and start-up continues.
				AppDownload download = (AppDownload) dataStore
					.getAppsByPackageName(state.getPackageName())
					.get(0);
				setProfile(state.getProfileId());
				AppTimeManager.getInstance().recordStart(download,
					state.getAppStartTime());
	  			if (!AppTimeManager.getInstance().tryStartApp(download,
  					state.getAppStartTime())) {
  					AppTimeManager.getInstance().stopCurrentApp();
				} else {
			        AppTimeManager.getInstance()
			    		.recordStart(download, state.getAppStartTime());			
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/** Listen for the screen turning off and for shutdown. */
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
  		// The receivers are registered on the Application, so they stay active as long as the
  		// process runs.
  		registerReceiver(screenOffReceiver, filter);
  		IntentFilter shutdownIntent = 
  			new IntentFilter(Intent.ACTION_SHUTDOWN);
 		// The quick-boot power-off action and the close-system-dialogs action also go to the
 		// shutdown receiver.
 		shutdownIntent.addAction("android.intent.action.QUICKBOOT_POWEROFF");
 		shutdownIntent.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
  		registerReceiver(shutdownReceiver, shutdownIntent);
  		
  		/** Listen for the device being unlocked. */
  		filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
  		registerReceiver(screenUnlockReceiver, filter);
  		
  		// On a device that is not fully registered, neither periodic task is scheduled here.
  		startRegisteredServices();
  		
		// The heart handler is created last, after the receivers and tasks are set up.
		heartHandler = new HeartServiceHandler(this);
	}
	
	/**
	 * Starts what only a registered device runs: the firewall is told the mode and the periodic
	 * tasks are scheduled. Runs at start-up and again when registration completes.
	 */
	public final void startRegisteredServices() {
		if (instance.isFullyRegistered()) {
    		AppUtils.sendFirewallMode(this, mode);
		}
  		// scheduleServerSync performs its own registration check and only-once check.
  		scheduleServerSync();
  		// The purge task runs only on registered devices. It first runs immediately (delay 0), then
  		// every purgeIntervalHours; the null check keeps it from being scheduled twice.
  		if (instance.isFullyRegistered()) {
  			UsagePurgeTask purgeTask = new UsagePurgeTask(this);
  			if (purgeFuture == null) {
				purgeFuture = scheduler.scheduleAtFixedRate(
					purgeTask, 0,
					AppsProviderConstants.purgeIntervalHours,
					TimeUnit.HOURS
				);
  			}
  		}
	}
	
	/**
	 * Every access to the tracker goes through here, so it exists before currentState is read.
	 */
	private ScreenStateTracker getScreenStateTracker() {
		if (screenStateTracker == null) {
			screenStateTracker = new ScreenStateTracker();
		}
		return screenStateTracker;
	}
	
	/**
	* Sends the newer data collection format (Insights).
	*/
	private void sendInsights()
	throws JSONException {
		// Each insight keeps its local id in profile_number, and user_id is replaced by the
		// profile's server id unless that equals DEFAULT_SERVER_ID. The newest eventTime goes with
		// the report, for example 250 for events at 100 and 250. An empty array sends nothing, and
		// a JSONException reaches the catch in syncWithServer.
		JSONArray events = 
    		DataStore.getInstance().getInsights();
    	if (events.length() > 0) {
    		SparseIntArray serverIds = new SparseIntArray();
			long lastEventTime = 0;
			for (int i = 0; i < events.length(); i++) {
				JSONObject jObject = events.getJSONObject(i);
					long eventTime = jObject.getLong("eventTime");
					if (lastEventTime < eventTime) {
						lastEventTime = eventTime;
					}
					int profileId = jObject.getInt("user_id");
					jObject.put("profile_number", profileId);
					int serverId = serverIds.get(profileId);
					// SparseIntArray returns 0 for a missing key, so 0 means not yet looked up; a
					// missing profile also yields 0, and a profile whose server id is 0 is looked
					// up again for every event.
					if (serverId == 0) {
						Profile profile = dataStore.getProfile(profileId);
						serverId = profile != null
							? profile.getServerProfileId() : 0;
						serverIds.put(profileId, serverId);
					}
					if (serverId != Profile.DEFAULT_SERVER_ID) {
						jObject.put("user_id", serverId);
					}
			}
			JSONObject body = new JSONObject();
			body.put("insights", events);
			getApiClient().reportUsage(body.toString(), Long.valueOf(lastEventTime),
				new InsightsSentListener(this));
    	}
	}
	
	/**
	 * Builds the body by hand as {"events":[a,b,c]}, with commas only between items. It reports
	 * the newest eventTime, so for events at 10, 30 and 20 the listener gets 30. Nothing is sent
	 * when there are no events.
	 */
	private void sendEvents() {
		ArrayList<UsageEvent> events = 
    		DataStore.getInstance().getUsageEvents();
    	if (events.size() > 0) {
			long lastEventTime = 0;
			String json = "";
			SparseIntArray serverIds = new SparseIntArray();
			for (int i = 0; i < events.size(); i++) {
				UsageEvent event = events.get(i);
				int serverId = serverIds.get(event.userId);
				// Same per-profile cache as in sendInsights; a zero entry forces another profile
				// lookup.
				if (serverId == 0) {
					serverId = (ChildProfile) dataStore.getProfile(event.userId) != null
						? dataStore.getProfile(event.userId).getServerProfileId() : 0;
					serverIds.put(event.userId, serverId);
				}
				if (serverId != Profile.DEFAULT_SERVER_ID) {
					// childUid is changed only on the in-memory event copy that is serialised
					// below.
					event.childUid = serverId;
				}
				json += event.toJson();
				if ((i + 1) < events.size()) {
					json += ",";
				}
				if (lastEventTime < event.eventTime) {
					lastEventTime = event.eventTime;
				}
			}
			json = "{\"events\":[" + json + "]}";
			getApiClient().sendEvents(json, new UsageSentListener(this, lastEventTime));
    	}
	}
	
	public final void syncWithServer(ResponseCallback cb) {
		// Any exception ends the sync with an error report to cb, and every step after the failing
		// one is skipped.
		try {
			UpdateHandler handler = new UpdateHandler(cb);
			long maxClientUpdate = CommonInformation.instance.lastClientUpdate;
			ArrayList<Profile> profiles = DataStore.getInstance().getProfiles();
			for (Profile p : profiles) {
				// Only child profiles changed after the stored lastClientUpdate are sent; with a
				// stored value of 1000, a profile at 1500 is sent and one at 900 is not.
				if (!p.isParent() && p.getLastClientUpdate() > maxClientUpdate) {
					getApiClient().sendProfile(p.getId(), "add", handler);
				}
			}
			// Report the profiles deleted locally to the server.
			SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(CommonInformation.instance.context);
			// The deleted-profile list is sent as the stored string, trimmed; an empty value skips
			// the request.
			String deletedProfiles = prefs.getString("del_profiles", "").trim();
			if (!deletedProfiles.isEmpty()) {
				getApiClient().deleteProfiles(deletedProfiles, "delete", handler);
			}
			syncRecommendations();
			// Profile changes, deletions and updates all report to one UpdateHandler that wraps
			// cb.
			getApiClient().getUpdates("update", handler);
			/** Send local events data to server. */
			sendEvents();
			/** Send insights to server. */
			sendInsights();
		} catch (Exception ex) {
			if (cb != null) {
				// The error is reported with two null arguments, so cb cannot learn which step
				// failed.
				cb.onError(null, null);
			}
		}
	}
	
	/**
	 * LOGIN_EXISTING, FORGOT_PASSWORD, REGISTER_OFFLINE and ADD_CHILD jump straight to their
	 * screens; NEXT and BACK look up the row for the current state. If no row matches, the state
	 * becomes REGISTER_PARENT.
	 */
	public final void navigate(NavigationAction action, Context context) {		
		ScreenState previousState = getScreenStateTracker().currentState;
		ScreenStateTracker tracker = getScreenStateTracker();
		ScreenState nextState = ScreenState.REGISTER_PARENT;
		switch (action) {
			case LOGIN_EXISTING:
				nextState = ScreenState.LOGIN_EXISTING_ACCOUNT;
			break;
			case FORGOT_PASSWORD:
				nextState = ScreenState.FORGOT_PASSWORD;
			break;
			case REGISTER_OFFLINE:
				nextState = ScreenState.REGISTER_OFFLINE;
			break;
			case ADD_CHILD:
				nextState = ScreenState.REGISTER_FIRST_CHILD;
			break;
			default:
				// Each row holds: current state, state on NEXT, state on BACK.
				for (int i = 0; i < tracker.transitions.length; i++) {
					if (tracker.transitions[i][0] == tracker.currentState) {
						nextState = action == NavigationAction.NEXT
							? tracker.transitions[i][1] : tracker.transitions[i][2];
					}
				}
			break;
		}
		// The new state is saved even when it is unchanged, but a screen is opened only when the
		// state actually changed.
		tracker.currentState = nextState;
		tracker.saveState();
		if (previousState != getScreenStateTracker().currentState) {
			showScreen(context);
		}
	}
	
	/**
	 * duration is in seconds. With no pending launch, a launch event is built for the first app
	 * with that package, its start backdated by the duration, so 30 gives a start of now minus
	 * 30000 ms. Both steps run in one call, so each non-null package ends with the duration
	 * written and nothing pending; a null package does nothing.
	 */
	public final void trackAppUsage(String packageName, int duration) {
		if (packageName != null && pendingLaunch == null) {
			ArrayList<AppDownload> appList =
				dataStore.getAppsByPackageName(packageName);
			AppDownload app = appList.get(0);
			pendingLaunch = new UsageEvent(
				currentProfileId,
				EventType.APP_LAUNCH,
				packageName,
				System.currentTimeMillis() - (1000 * duration),
				app.name,
				app.category
			);
		}
		if (packageName != null && pendingLaunch != null) {
			pendingLaunch.durationMillis = 1000L * duration;
			DataStore.getInstance().updateUsageDuration(pendingLaunch);
			pendingLaunch = null;
		}
	}
	
	/**
	 * The row is inserted now and kept pending, so the next trackAppUsage call fills in its
	 * duration instead of creating a new event.
	 */
	public final void recordAppLaunch(String packageName,
		String appName, AppCategory category) {
		/** Create a new launch with the current timestamp. */
		pendingLaunch = new UsageEvent(
			currentProfileId,
			EventType.APP_LAUNCH,
			packageName,
			System.currentTimeMillis(),
			appName,
			category
		);
		DataStore.getInstance().insertUsage(pendingLaunch);
	}
	
	public final void endDialog(Context context) {
	    // The count is reset to zero after restoring, so an extra endDialog cannot leave it
	    // negative; context must be an Activity.
	    dialogCount--;
	    if (dialogCount <= 0) {
	        Activity activity = (Activity) context;
	        activity.setRequestedOrientation(savedOrientation);
	        dialogCount = 0;
	    }
	}
	
	public final void requestUninstall(String packageName, int transactionId) {
        // Asks the system services component to uninstall; no result is received here.
        Intent commandIntent = new Intent("com.evvezo.epservices.UNINSTALL");
        commandIntent.putExtra("packagename", packageName);
        commandIntent.putExtra("transaction_id", transactionId);
        sendBroadcast(commandIntent);
	}
	
	public final boolean isFullyRegistered() {
		// Registration counts as complete only in the CLIENT_FULLY_REGISTERED state.
		ScreenStateTracker tracker = getScreenStateTracker();
		return tracker.currentState == ScreenState.CLIENT_FULLY_REGISTERED; 
	}
	
	public final DataStore getDataStore() {
		return dataStore;
	}

	public final void navigateNext(Context context) {
		navigate(NavigationAction.NEXT, context);
	}

	public final int getCurrentProfileId() {
		return currentProfileId;
	}

	public final void navigateBack(Context context) {
		navigate(NavigationAction.BACK, context);
	}

	public final Profile getCurrentProfile() {
		// Returns what getProfile gives for the stored id, which setProfile treats as null when no
		// profile matches.
		return dataStore.getProfile(currentProfileId);
	}

	/**
	 * Each registration state opens its activity through startActivityFrom, so a non-activity
	 * context gets a new task. States not listed open nothing.
	 */
	public final void showScreen(Context context) 
	{
		screenStateTracker = getScreenStateTracker();
		ScreenState state = screenStateTracker.currentState;
		Intent intent;
		switch(state) {
			case WELCOME_SCREEN:
				intent = new Intent(context, WelcomeScreenActivity.class);
				startActivityFrom(intent, context);
			break;
			case REGISTER_OFFLINE:
				intent = new Intent(this, RegisterOfflineActivity.class);
				startActivityFrom(intent, context);
			break;
			case REGISTER_PARENT:
				intent = new Intent(this, RegisterParentActivity.class);
				startActivityFrom(intent, context);
			break;
			case LOGIN_EXISTING_ACCOUNT:
				intent = new Intent(this, LoginExistingAccountActivity.class);
				startActivityFrom(intent, context);
			break;
			case ADD_EXISTING_PROFILES:
				intent = new Intent(this, LoginSelectProfileActivity.class);
				startActivityFrom(intent, context);
			break;
			case FORGOT_PASSWORD:
				intent = new Intent(this, ForgotPasswordActivity.class);
				startActivityFrom(intent, context);
			break;
			case REGISTER_FIRST_CHILD:
				intent = new Intent(this, RegisterChildActivity.class);
				startActivityFrom(intent, context);
			break;
			case CATEGORIZE_INSTALLED_APPS:
				intent = new Intent(this, CategorizeInstalledAppsActivity.class);
				startActivityFrom(intent, context);
			break;
			case SHOW_DEFAULT_PATTERN:
				intent = new Intent(this, RegisterDefaultPatternActivity.class);
				startActivityFrom(intent, context);
			break;
			case SUBSCRIBE_TO_GAMELIBRARY:
				intent = new Intent(this, RegistrationSubscribeActivity.class);
				startActivityFrom(intent, context);
			break;
			case SET_SELF_AS_HOME:
				intent = new Intent(this, SetSelfAsHomeActivity.class);
				startActivityFrom(intent, context);
			break;
			case CLIENT_FULLY_REGISTERED:
				intent = new Intent(this, ProfileSelectorActivity.class);
				startActivityFrom(intent, context);
			break;
			case WELCOME_SCREEN_BACK:
				// Going back from the welcome screen opens the device home and resets the saved
				// state, so the next showScreen opens the welcome screen again.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startActivityFrom(startMain, context);
				getScreenStateTracker().currentState = ScreenState.WELCOME_SCREEN;
				getScreenStateTracker().saveState();
			break;
			default:
			break;
		}
	}
	
	/**
	 * Lazily creates the client used for server requests.
	 */
	public final ApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new ServerRequests(this);
		}
		return apiClient;
    }
    
    /** Applies the current mode, starting the previous home in parent mode. */
    public final void applyCurrentMode(Context context) {
    	applyMode(context, true);
    }
    
    /**
    * Schedules the periodic ServerSyncTask once the device is fully
    * registered.
    */
    public final void scheduleServerSync() {
    	// Returns early on an unregistered device or when the task is already scheduled. The first
    	// run is immediate, then it repeats every syncIntervalHours on the single scheduler thread
    	// shared with the purge task.
    	if (!instance.isFullyRegistered()) return;
    	ServerSyncTask task = new ServerSyncTask(this);
    	if (syncFuture != null) {
			return;
		}
		syncFuture = scheduler.scheduleAtFixedRate(
			task, 0,
			AppsProviderConstants.syncIntervalHours,
			TimeUnit.HOURS
		);
    }
	
	/**
	* Downloads the icons of recommendations that don't have one yet.
	*/
	public final void syncRecommendations() {
		Uri widgetrecms = Uri.parse(
			"content://com.evvezo.kidsworld.contentprovider.WidgetInfoProvider/getRecommendations");
		// Reads recommendations from this app's own provider; the cursor is closed once converted
		// to a map, before any download starts.
		Cursor c = getContentResolver().query(widgetrecms, null, null, null, null);
		HashMap<String, Recommendation> rs = Recommendation.fromCursor(c);
		c.close();
		for (Recommendation r : rs.values()) {
			// Recommendations that already have an icon are skipped; the rest are downloaded with
			// no callbacks.
			if (r.hasIcon(this)) continue;
			getApiClient().downloadThumbnail(r, null, null);
		}
	}	
    
    public final DownloadTracker getDownloadTracker() {
    	return downloadTracker;
    }

	public final ViewMode getMode() {
		return mode;
	}
	
	/** Settings belong to the parent, so they are open only in parent mode. */
	public final boolean isSettingsUnlocked() {
		return mode == ViewMode.ParentMode;
	}
	
	/** Opens the profile selector, whose parent tile asks for the parent's PIN or pattern. */
	public final void requestSettingsUnlock(Context context) {
		AppUtils.openProfileSelector(context);
	}
	
	/** Options no screen changes, so each keeps its default. */
	public static final class Settings {
		/** Apps the server could not categorise are announced to the parent. */
		public final boolean isNewAppNotificationEnabled() {
			return true;
		}
	}
	
	/**
	 * One shared instance; every option returns its fixed default.
	 */
	private final Settings settings = new Settings();
	
	public final Settings getSettings() {
		return settings;
	}
	
	public final void resetToWelcome() {
		// The welcome state is saved, then ParentMode is forced in memory only, since setProfile
		// is not called and the stored mode stays unchanged. applyMode with true then stops the
		// heart service and launches the previous home.
		getScreenStateTracker().currentState = ScreenState.WELCOME_SCREEN;
		getScreenStateTracker().saveState();
		mode = ViewMode.ParentMode;
		applyMode(this, true);
	}
}
