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
    public final void fetchPage(int profileId, Object context, ResponseCallback callback) {
        ChildProfile profile = (ChildProfile) DataStore.getInstance().getProfile(profileId);
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        int serverProfileId = profile.getServerProfileId();
        String avatar = AppUtils.bitmapToBase64(profile.getAvatarPath());

        if (avatar != null) {
            float size = avatar.getBytes().length / 1024;
            String msg = String.format("Image size is: %f Kb", size);
        } else {
            avatar = "NULL";
        }

        Object[] parameters = new Object[]{deviceId, deviceHash, profileId, profile.getName(), "", profile.getBirthdate(), (profile.isMale() ? "M" : "F"), profile.getMaxEduTime(), profile.getMaxCrTime(), profile.getMaxEnTime(), avatar, serverProfileId};
        ServerTask task = new ServerTask("evvezo.profile_added", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void fetchCategories(ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;

        Object[] parameters = new Object[]{deviceId, deviceHash};
        ServerTask task = new ServerTask("evvezo.v3.email_me_pin", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void fetchWithCallback(Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        int lastServerUpdate = CommonInformation.instance.lastServerUpdate;

        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, String.valueOf(lastServerUpdate),
                CommonInformation.instance.versionCode,
                CommonInformation.instance.versionName,
                CommonInformation.instance.lastRecServerSyncId,
                CommonInformation.instance.lastVidcatServerSyncId,
                CommonInformation.instance.lastVideoServerSyncId,
                CommonInformation.instance.lastBookmarksServerSyncId};
        ServerTask task = new ServerTask("evvezo.v2.get_updates", parameters, context, callback);
        boolean queueResult = enqueueJob(task);

        if (!queueResult && callback != null)
            callback.onError(ChimaApplication.getInstance().getString(R.string.configureWifi), null);
    }

    @Override
    public final void fetchUrl(String events, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, events};
        ServerTask task = new ServerTask("evvezo.v2.update_events", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void postData(String serverProfileId, Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        Object[] parameters = new Object[]{deviceId, deviceHash, serverProfileId};
        ServerTask task = new ServerTask("evvezo.v2.profile_deleted", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void submitAssignment(String phone, String code, String deviceHash, Object context, ResponseCallback callback) {
        Object[] parameters = new Object[]{phone, code, deviceHash, true};
        ServerTask task = new ServerTask("evvezo.v2.login-register", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void syncSettings(String phone, String deviceId, String name, String deviceHash, String operator, String subscriberId, String account, ResponseCallback callback) {
        Object[] parameters = new Object[]{phone, deviceId, name, deviceHash, operator, subscriberId, account, true};
        ServerTask task = new ServerTask("evvezo.v2.register", parameters, null, callback);
        enqueueJob(task);
    }

    @Override
    public final void uploadEvents(ArrayList apps, Object context, ResponseCallback callback) {
        String deviceId = CommonInformation.instance.getDeviceId();
        String deviceHash = CommonInformation.instance.deviceHash;
        JSONArray apps_packages = new JSONArray();

        for (AppDownload app : (ArrayList<AppDownload>) apps) {
            apps_packages.put(app.packageName);
        }

        Object[] parameters = new Object[]{deviceId, deviceHash, apps_packages.toString()};
        ServerTask task = new ServerTask("evvezo.v2.get_app_details", parameters, context, callback);
        enqueueJob(task);
    }

    @Override
    public final void fetchSessionInfo(String data, ResponseCallback callback) {
        Object[] parameters = new Object[]{data};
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
