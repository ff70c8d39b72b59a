/*
 * Holds device-wide settings and identity values, loaded from the default SharedPreferences when
 * the object is built and written back by each setter with a synchronous commit. Identity is built
 * in steps: a device id from the Wi-Fi MAC address or, through getOrCreateDeviceId, from random
 * bytes; a GUID derived from that id by AppUtils.parseCodeValues; and deviceHash, a SHA-512 hex
 * digest recomputed whenever setGuid receives a non-empty GUID. The public fields are read
 * directly, so a field changed without a setter is not persisted.
 */
package com.evvezo.kidsworld.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.evvezo.kidsworld.model.ViewMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public final class CommonInformation {
    public static CommonInformation instance;
    final String tag = "CommonInformation";
	
	public String versionName = "";
	public String versionCode = "";
	public String deviceHash;	
	public String prevHome;
	public String email;
    public int lastServerUpdate;
    public int lastClientUpdate;
    public int lastRecServerSyncId;
    public int lastVideoServerSyncId;    
    public int lastVidcatServerSyncId;  
    public int lastBookmarksServerSyncId;  
	public Context context;
	public ChildRingerMode childRingerMode;
	public ViewMode lastDeviceMode;
	public boolean profileSelectorOnScreenOff;
	public boolean showIntroDialog;
	public boolean showRegistrationReminderDialog;
	public boolean isFirmwareVersion;
	public boolean epgamesAppsAdded;
	public int syncFlag = -1;

    private String deviceId;
    private String eddyPaddyId;
    private String guid;
    
    /**
     * Reads the version name and numeric version code of this package, the code kept as a string;
     * if the lookup fails both stay empty. Preferences are loaded last, after context is set,
     * because loadPreferences reads through it.
     */
    public CommonInformation(Context context) {
    	this.context = context;
    	try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = "" + info.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	loadPreferences();
    }

    /**
     * Returns the first line of the kernel's per-boot random id file, or an empty string when the
     * file cannot be opened.
     */
    public static String readBootId() {
    	String result;
        File bootIdFile = new File("/proc/sys/kernel/random/boot_id");
        try {
			Scanner scanner = new Scanner(bootIdFile);
			String bootId = scanner.nextLine();
			scanner.close();
			result = bootId;
		} catch (FileNotFoundException e) {
			result = "";
			e.printStackTrace();
		}
    return result;
    }
    
    public static String getEncodedPayload() {
    	String encoded = "jCR7OuZDaxVe62sB2GCEVP33I23ZoBDc0199lFYMaCJ/7nb6bUm30h77j5hedhxxHbs/I32r3ieWHc+6I49GX4FOr0AC7gehnJKWKqPPaDTU9KxX/zuQA3vGqg9z" +
    			"O3duVdz0z3z6w9Ys2PKPARU4f3tkzg82pB+BdVp3Vhkjo+Ckk0WFYhKSz2Za9V5UY+RlQqZlOzwimNzcFKR70/Hxhx" +
    			"sqzjTH2Ywr+SAPEDmMqCB66PrJI/hDG64duVSWtG4XYXvVsYyU3kA5ST95/2z4/+cOg93eTA8EKOHhAd8kVPExhFuvDewpkShkuRj3dP6gaUtn4FkPMBKd6BVZUeV721DqiI8w==/nadKswrsn94212zq" +
    			"AKy5KZpUOROaUJzZ/X3VPguDUY6hdyxJSX+DDHPZB8hG4WumarEHWN/mfMYCGvJI1k1YBzPv+gY1RTUR22k0KJLK6HWA5N94oDJaZBVL7hdljGOiZCAoQK7xpvagWeA13xm3/po8MkgDqiinNq" +
    			"VaJErMlrv+R8zOdNzcimuX6/" +
    			"rijrjdksiekrjfhr";
    	return AppUtils.decryptString(encoded);
    }

    
    @SuppressLint("DefaultLocale")
	private void ensureDeviceId() {
		SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        deviceId = prefs.getString("device_id", "");
        if (deviceId.isEmpty()) {
        	Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	    	WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo;
	        wifiInfo = wifiMgr.getConnectionInfo();
	        deviceId = wifiInfo.getMacAddress();
	        if (deviceId == null || deviceId.isEmpty())
	        	deviceId = "";
	        else
	        	deviceId = "EP:" + deviceId;
	    	// make lowercase
	    	deviceId = deviceId.toLowerCase();	    	
	        prefEditor.putString("device_id", deviceId);
	        prefEditor.commit();
	        // after the device id is set, parse the GUID
	    	int[] codes = AppUtils.parseCodeValues(deviceId);
	        if (codes != null) {
	        	setGuid(String.format("%03d-%03d-%03d", codes[0], codes[1], codes[2]));
	        }
        }
    }
    
    /**
     * Reports whether the fixed services package is installed, judged only by whether the package
     * lookup throws, and stores the answer under is_firmware_version before returning it.
     */
    private boolean checkFirmwareInstalled() {
    	boolean retval;
    	try {
    		// do nothing, just want the exception to either arise or not
    		context.getPackageManager().getPackageInfo("com.evvezo.epservices", PackageManager.GET_META_DATA);
    		retval = true;
    	}
    	catch(PackageManager.NameNotFoundException e) {
    		retval = false;
    	}
		Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();    	
        prefEditor.putBoolean("is_firmware_version", retval);
        prefEditor.commit();
        return retval;
    }
    
    /**
     * Reloads every field from preferences. deviceId is read before setGuid so the recomputed hash
     * uses the stored id; with an empty stored GUID setGuid does nothing and deviceHash keeps its
     * previous value, null on the first load.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        deviceId = prefs.getString("device_id", "");
        guid = prefs.getString("guid", "");
        setGuid(guid); // recalcs the derived values
        prevHome = prefs.getString("prev_home", null);
        email = prefs.getString("email", "support@vendor.example");
        eddyPaddyId = prefs.getString("eddy_paddy_id", "");
        lastServerUpdate = prefs.getInt("last_server_update", 0);
        lastClientUpdate = prefs.getInt("last_client_update", 0);
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException; the
        // same holds for the view mode on the next line.
        childRingerMode = ChildRingerMode.valueOf(prefs.getString("child_ringer_mode", ChildRingerMode.CANNOT_ANSWER.toString()));
        lastDeviceMode = ViewMode.valueOf(prefs.getString("last_device_mode", ViewMode.ParentMode.toString()));
        profileSelectorOnScreenOff = prefs.getBoolean("profileselector_on_screen_off", false);
        // The intro dialog stays enabled while the stored counter is below 3; nothing in this
        // class increments that counter.
        showIntroDialog = prefs.getInt("show_intro_dialog", 0) < 3;
        showRegistrationReminderDialog = prefs.getBoolean("show_registration_reminder_dialog", true);
        // Java evaluates checkFirmwareInstalled() before getBoolean runs, so the package check and
        // its commit happen on every load and the value read back is the one just written.
        isFirmwareVersion = prefs.getBoolean("is_firmware_version", checkFirmwareInstalled());
        lastRecServerSyncId = prefs.getInt("last_rec_server_sync_id", 0);
        lastVideoServerSyncId = prefs.getInt("last_video_server_sync_id", 0);  
        lastVidcatServerSyncId = prefs.getInt("last_vidcat_server_sync_id", 0);
        lastBookmarksServerSyncId = prefs.getInt("last_bookmarks_server_sync_id", 0);        
        epgamesAppsAdded = prefs.getBoolean("epgames_apps_added", false);
    }

    //setters
    public final void setGuid(String id) {    
    	// Null or empty ids are ignored, keeping the previous GUID and hash.
    	if (id != null && !id.isEmpty()) {
    	    guid = id;
	    	// recompute the device hash
	    	String hashInput = "v" + deviceId + "v" + guid + "v";
	    	deviceHash = AppUtils.sha512Hex(hashInput);
	        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefEditor.putString("guid", guid);
	        prefEditor.commit();
    	}
    }
        
    /**
     * Like the setters below, this updates the field and commits that single key at once; commit
     * blocks until the value is written.
     */
    public final void setPrevHome(String h) {    	
        prevHome = h;
        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putString("prev_home", prevHome);
        prefEditor.commit();
    }
    
    public final void setLastVideoServerSyncId(int syncId) {
    	lastVideoServerSyncId = syncId;
        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt("last_video_server_sync_id", lastVideoServerSyncId);
        prefEditor.commit();
    }
    
    public final void setLastVidcatServerSyncId(int syncId) {
    	lastVidcatServerSyncId = syncId;
        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt("last_vidcat_server_sync_id", lastVidcatServerSyncId);
        prefEditor.commit();
    }
    
    public final void setLastBookmarksServerSyncId(int syncId) {
    	lastBookmarksServerSyncId = syncId;
        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putInt("last_bookmarks_server_sync_id", lastBookmarksServerSyncId);
        prefEditor.commit();
    }
    
    public final void markEpgamesAppsAdded() {
    	epgamesAppsAdded = true;
        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefEditor.putBoolean("epgames_apps_added", true);
        prefEditor.commit();
    }

    
    /**
     * Can still return an empty string when no MAC address is available; getOrCreateDeviceId
     * handles that case.
     */
    public final String getDeviceId() {
		if (deviceId == null || deviceId.isEmpty())	
			ensureDeviceId();
		return this.deviceId;
    }

    /**
     * Same lookup as getDeviceId, but if the id is still empty it generates six random hex bytes
     * in the same ep: form, persists them and derives the GUID from them, so the returned id is
     * never empty.
     */
    public final String getOrCreateDeviceId()  {
		if (deviceId == null || deviceId.isEmpty())
			ensureDeviceId();
		// fall back to a random device id
		if (deviceId == null || deviceId.isEmpty()) {
			deviceId = String.format("EP:%02x:%02x:%02x:%02x:%02x:%02x", (int) (Math.random()*255), (int) (Math.random()*255), (int) (Math.random()*255),(int) (Math.random()*255), (int) (Math.random()*255),(int)(Math.random()*255));
			// make lowercase here too 
	    	deviceId = deviceId.toLowerCase();
	        Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        prefEditor.putString("device_id", deviceId);
	        prefEditor.commit();
	        // after the device id is set, parse the GUID
	    	int[] codes = AppUtils.parseCodeValues(deviceId);
	        if (codes != null) {
	        	setGuid(String.format("%03d-%03d-%03d", codes[0], codes[1], codes[2]));
	        }
		}
		return this.deviceId;
    }
    
}
