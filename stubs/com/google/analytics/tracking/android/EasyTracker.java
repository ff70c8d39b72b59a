// Stand-in for Google Analytics v3 (not served here): a tracker that sends nothing anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop() {
    }

    public void set(String key, String value) {
    }

    public void send(Map<String, String> params) {
    }
}
