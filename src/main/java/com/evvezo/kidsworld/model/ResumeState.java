/*
 * Reads and clears saved resume data in a private SharedPreferences file: a profile id, a package
 * name and an app start time.
 */
package com.evvezo.kidsworld.model;

import android.content.Context;
import android.content.SharedPreferences;

public final class ResumeState {
    public SharedPreferences prefs;
    Context context;

    public ResumeState(Context context) {
        this.prefs = context.getSharedPreferences("StateResumeManagerPrefs", Context.MODE_PRIVATE);
        this.context = context;
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    public int getProfileId() {
        return prefs.getInt("profile_id", -1);
    }

    public String getPackageName() {
        return prefs.getString("package_name", null);
    }

    public long getAppStartTime() {
        return prefs.getLong("app_start_time", -1);
    }

    /**
     * True only when exactly three entries exist, so a missing key or an extra key makes it false.
     */
    public boolean shouldResume() {
        return prefs.getAll().size() == 3;
    }
}
