package com.evvezo.kidsworld.common;

import android.net.Uri;

public final class AppsProviderConstants {
	public final static Uri appsProviderUri = Uri.parse("content://com.evvezo.launcher.providers.appsprovider");
    public static final Integer parentRequestCode = 9006;
    public static final Integer childRequestCode = 9005;
    public static int gridRows = 24;
    public static int gridColumns = 24;
	public static int maxRecommendations = 5;
	// Periods, in hours, of the periodic server sync (ServerSyncTask) and the old-usage purge
	// (UsagePurgeTask).
	public static final int syncIntervalHours = 24;
	public static final int purgeIntervalHours = 24;
}
