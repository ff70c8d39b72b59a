/*
 * Handles the server reply to an app-package request. On a result of "ok" it parses the packages
 * array into AppDownload records, upserts them into DataStore and passes them to
 * AppUtils.updateSelectedApps. When the reply cannot be parsed or the request fails, it may post a
 * notification naming the package carried in the callback tag, which opens
 * AssignAppsDialogActivity for that package. Notifications appear only when both the constructor
 * flag and the user's new-app setting allow them.
 */
package com.evvezo.kidsworld.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.AssignAppsDialogActivity;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Parsers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageResponseHandler implements ResponseCallback {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Set once by the constructor; false suppresses every notification, whatever the settings say.
     */
    private boolean notificationsEnabled;

    public PackageResponseHandler(boolean showNotifications) {
        this.notificationsEnabled = showNotifications;
    }

    private void notifyNewPackage(String packageName) {

        if (packageName != null && notificationsEnabled) {
            if (ChimaApplication.getInstance().getSettings() != null && ChimaApplication.getInstance().getSettings().isNewAppNotificationEnabled()) {
                Notification newAppNotification = null;
                
                Context activityContext = ChimaApplication.getInstance().getApplicationContext();

                String applicationName = null;
                try {
                    // Shows the installed app's label; if the package is not installed, the raw
                    // package name appears in the message instead.
                    applicationName = activityContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA)
                            .applicationInfo.loadLabel(activityContext.getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    applicationName = packageName;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(activityContext).setSmallIcon(R.drawable.ic_launcher);

                builder.setContentTitle(activityContext.getString(R.string.new_app_notification_title));
                builder.setContentText(activityContext.getResources().getString(R.string.new_app_notification_message, applicationName));

                builder.setAutoCancel(true);

                // addParentStack adds the dialog's declared parent activities, so Back from the
                // opened dialog moves through them.
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.from(activityContext);
                taskStackBuilder.addParentStack(AssignAppsDialogActivity.class);
                Intent resultIntent = new Intent(ChimaApplication.getInstance().getBaseContext(), AssignAppsDialogActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The "name" extra carries the package name to the dialog.
                resultIntent.putExtra("name", packageName);
                taskStackBuilder.addNextIntent(resultIntent);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras each time.
                builder.setContentIntent(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
                newAppNotification = builder.getNotification();
                NotificationManager mNotificationManager = (NotificationManager) activityContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 2 means a later new-app notification replaces the earlier one
                // instead of stacking.
                mNotificationManager.notify(2, newAppNotification);
            }

        }
    }

    @Override
    public final void onSuccess(String response, Object callbackTag) {

        DataStore dataStore = DataStore.getInstance();

        ArrayList<AppDownload> appDownloads = new ArrayList<AppDownload>();
        try {
            JSONObject json = new JSONObject(response);
            // Any other result value, or a missing result key, skips the update and posts no
            // notification.
            if (json.has("result") && json.get("result").equals("ok")) {

                JSONArray arrayData = json.getJSONArray("packages");
                for (int cnt = 0; cnt < arrayData.length(); cnt++) {
                    JSONObject obj = (JSONObject) arrayData.get(cnt);
                    AppDownload appDownload = new AppDownload();
                    // package_name is required: without it getString throws before
                    // upsertApplications, so nothing from this reply is stored.
                    appDownload.packageName = obj.getString("package_name");
                    // Optional fields get defaults: name falls back to the package name, age_range
                    // to an empty string, and a missing category to "tbd" before
                    // Parsers.parseCategory maps it.
                    appDownload.name = obj.has("name") ? obj.getString("name") : appDownload.packageName;
                    appDownload.ageRange = obj.has("age_range") ? obj.getString("age_range") : "";
                    appDownload.category = Parsers.parseCategory(obj.has("category") ? obj.getString("category"): "tbd");
                    appDownloads.add(appDownload);
                }

                dataStore.upsertApplications(appDownloads);
                AppUtils.updateSelectedApps(appDownloads.toArray(new AppDownload[appDownloads.size()]));
            }

        } catch (JSONException e) {
            // Only parse failures notify here; the tag is cast to String, so the requester must
            // pass the package name or null as the tag.
            notifyNewPackage((String) callbackTag);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(String errorMessage, Object callbackTag) {
        // Uses the same String cast of the tag as the parse-failure path.
        notifyNewPackage((String) callbackTag);

    }
}
