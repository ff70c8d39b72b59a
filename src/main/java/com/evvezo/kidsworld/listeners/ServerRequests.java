/*
 * Turns each app-level request into a queued remote call. Each method builds a positional
 * parameter array, usually starting with the device id and device hash read from the shared
 * CommonInformation singleton, and pairs it with a remote method name, the caller's context object
 * and a callback in a ServerTask. The task is then passed to the inherited enqueueJob, and the
 * reply arrives later through the callback, which gets the same context back. Position in the
 * array is all that ties a value to its slot in the call, so reordering or dropping an entry
 * changes what is sent.
 */
package com.evvezo.kidsworld.listeners;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ServerRequests extends NetworkWorker {
    final String logTag = getClass().getSimpleName();

    public ServerRequests(ChimaApplication ctx) {
        super(ctx);
    }

    @Override
    public final void sendProfile(int profileId, Object context, ResponseCallback callback) {
        // The stored profile is cast to ChildProfile, so profileId must name an existing child
        // profile. The local id and the server-side id from getServerProfileId are both sent, the
        // server id as the last parameter.
        ChildProfile profile = (ChildProfile) DataStore.getInstance().getProfile(profileId);
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        int serverProfileId = profile.getServerProfileId();
        // When no avatar image can be encoded, the literal text "NULL" is sent in the avatar slot
        // instead of a Java null.
        String avatar = AppUtils.bitmapToBase64(profile.getAvatarPath());

        if (avatar != null) {
            float size = avatar.getBytes().length / 1024;
            String msg = String.format("Image size is: %f Kb", size);
        } else {
            avatar = "NULL";
        }

        // Order sent: device id, hash, local id, name, an empty string, birthdate, "M" or "F" from
        // isMale, the three maximum-time limits, avatar and server profile id.
        Object[] parameters = new Object[]{deviceId, deviceHash, profileId, profile.getName(), "", profile.getBirthdate(), (profile.isMale() ? "M" : "F"), profile.getMaxEduTime(), profile.getMaxCrTime(), profile.getMaxEnTime(), avatar, serverProfileId};
        ServerTask task = new ServerTask("evvezo.profile_added", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void emailPin(ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;

        Object[] parameters = new Object[]{deviceId, deviceHash};
        ServerTask task = new ServerTask("evvezo.v3.email_me_pin", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void getUpdates(Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        int lastServerUpdate = CommonInformation.instance.lastServerUpdate;

        String deviceHash = CommonInformation.instance.deviceHash;
        // The update counter is sent as a string. The four sync ids are the highest server ids
        // UpdateHandler stored after earlier replies, so each request tells the server how far the
        // device has already synced.
        Object[] parameters = new Object[]{deviceId, deviceHash, String.valueOf(lastServerUpdate),
                CommonInformation.instance.versionCode,
                CommonInformation.instance.versionName,
                CommonInformation.instance.lastRecServerSyncId,
                CommonInformation.instance.lastVidcatServerSyncId,
                CommonInformation.instance.lastVideoServerSyncId,
                CommonInformation.instance.lastBookmarksServerSyncId};
        ServerTask task = new ServerTask("evvezo.v2.get_updates", parameters, context, callback);
        boolean queueResult = enqueueJob(task);

        // Only this method checks enqueueJob's result. A refused job is reported at once through
        // onError with the configureWifi string and a null context, not the caller's context.
        if (!queueResult && callback != null)
            callback.onError(ChimaApplication.getInstance().getString(R.string.configureWifi), null);
    }

    @Override
    public final void sendEvents(String events, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, events};
        ServerTask task = new ServerTask("evvezo.v2.update_events", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void deleteProfiles(String profileIds, Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, profileIds};
        ServerTask task = new ServerTask("evvezo.v2.profile_deleted", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void logIn(String email, String password, String deviceId, Object context, ResponseCallback callback) {
        // Login sends the caller's own device id and no device hash, plus a trailing true flag
        // that register also sends.
        Object[] parameters = new Object[]{email, password, deviceId, true};
        ServerTask task = new ServerTask("evvezo.v2.login-register", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void register(String email, String firstName, String lastName, String email2, String phone, String password, String deviceId, ResponseCallback callback) {
        Object[] parameters = new Object[]{email, firstName, lastName, email2, phone, password, deviceId, true};
        ServerTask task = new ServerTask("evvezo.v2.register", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void getAppDetails(ArrayList apps, Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        JSONArray apps_packages = new JSONArray();

        // The raw list is cast element by element, so a non-AppDownload element throws
        // ClassCastException. Only package names are sent, as one JSON array string such as
        // ["a.b","c.d"] for two apps.
        for (AppDownload app : (ArrayList<AppDownload>) apps) {
            apps_packages.put(app.packageName);
        }

        Object[] parameters = new Object[]{deviceId, deviceHash, apps_packages.toString()};
        ServerTask task = new ServerTask("evvezo.v2.get_app_details", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void forgotPassword(String email, ResponseCallback callback) {
        // Only the email is sent, with no device credentials, and no context is passed back.
        Object[] parameters = new Object[]{email};
        ServerTask task = new ServerTask("evvezo.forgot_password", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void reportUsage(String eventLog, Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, eventLog};
        ServerTask task = new ServerTask("evvezo.v2.update_insights", parameters, context, callback);
        enqueueJob(task);
    }
}
