/*
 * Applies the reply to a sync or profile request to local state, then reports one outcome to the
 * wrapped callback. onSuccess parses the reply text as JSON and hands it to applyUpdates, which
 * works through a fixed order of optional sections: profile bookkeeping chosen by the request
 * context, the device guid, the two update counters, recommendations, bookmarks, app installs and
 * removals, video categories and videos. Content sections store the highest server id they
 * received in CommonInformation, and ServerRequests.getUpdates sends those ids back on the next
 * request. An exception stops the sequence midway, keeps what earlier sections already stored, and
 * turns the outcome into an error.
 */
package com.evvezo.kidsworld.listeners;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.DownloadAction;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.Recommendation;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.modes.DownloadTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateHandler implements ResponseCallback {
    final String logTag = getClass().getSimpleName();
    /**
     * Downstream listener, possibly null; every report below checks it first.
     */
    ResponseCallback callback;


    public UpdateHandler(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the installed versionCode, or -1 when the package is missing, so any server version
     * of 0 or more counts as newer for an app that is not installed.
     */
    private static int getInstalledVersion(String packageName) {
        int installedVersion = -1;
        try {
            PackageInfo mPkgInfo = ChimaApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (mPkgInfo != null) {
                installedVersion = mPkgInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package not installed: keep -1
        }

        return installedVersion;
    }

    private void applyUpdates(JSONObject response, Object context) {
        CommonInformation commonInformation = CommonInformation.instance;
        try {
            // The context is the object the request was queued with, and the "delete" and "add"
            // tags are matched with equals. Any other value, or null, skips profile bookkeeping,
            // but the remaining sections still run.
            if (context != null) {
                if (context.equals("delete")) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CommonInformation.instance.context).edit();
                    // Empties the "del_profiles" preference; commit writes synchronously before
                    // the reply is processed further.
                    editor.putString("del_profiles", "");
                    editor.commit();
                }

                if (context.equals("add")) {
                    if (response.has("profile_number")) {
                        int clientProfileNumber = response.getInt("profile_number");
                        // profile_number is the local profile id. When child_uid is also present
                        // it is stored as that profile's server id, which sendProfile later sends
                        // as its last parameter.
                        DataStore.getInstance().resetClientUpdate(clientProfileNumber);

                        if (response.has("child_uid")) {
                            int serverProfileNumber = response.getInt("child_uid");
                            DataStore.getInstance().setServerProfileId(clientProfileNumber, serverProfileNumber);
                        }
                    }
                }
            }

            if (response.has("guid")) {
                String guid = response.getString("guid");
                commonInformation.setGuid(guid);
            }

            // Both counters are compared with the stored lastServerUpdate. A last_server_update
            // above it is saved as lastClientUpdate under "last_client_update".
            if (response.has("last_server_update")) {
                int lastServerUpdate = response.getInt("last_server_update");

                if (lastServerUpdate > commonInformation.lastServerUpdate) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(commonInformation.context).edit();
                    commonInformation.lastClientUpdate = lastServerUpdate;
                    editor.putInt("last_client_update", commonInformation.lastClientUpdate);
                    editor.commit();
                }
            }

            if (response.has("last_client_update")) {
                int lastClientUpdate = response.getInt("last_client_update");

                // A last_client_update above the stored value becomes the new lastServerUpdate,
                // which getUpdates sends next. For example, stored 100 and reply 120 gives 120,
                // while reply 90 is ignored.
                if (lastClientUpdate > commonInformation.lastServerUpdate) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(commonInformation.context).edit();
                    commonInformation.lastServerUpdate = lastClientUpdate;
                    editor.putInt("last_server_update", commonInformation.lastServerUpdate);
                    editor.commit();
                }
            }


            response.has("delete_recommendations");

            if (response.has("recommendations")) {
                JSONArray content = response.getJSONArray("recommendations");
                int length = content.length();
                ArrayList<Recommendation> recommendations = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject object = content.getJSONObject(i);
                    Recommendation recommendation = Recommendation.fromJson(object);

                    // Entries that fromJson returns as null are dropped before insertion and do
                    // not count toward the highest id.
                    if (recommendation != null) {
                        recommendations.add(recommendation);
                    }
                }

                // The sync id is the highest server id in the batch, for example 9 for ids 4, 9,
                // 7. An empty array still runs the insert and resets the stored id to 0.
                int maxServerId = 0;
                ContentValues[] contentList = new ContentValues[recommendations.size()];
                int counting = 0;

                for (Recommendation elem : recommendations) {
                    if (elem.getServerId() > maxServerId) {
                        maxServerId = elem.getServerId();
                    }

                    contentList[counting++] = elem.toContentValues();
                }

                // Rows go through the content provider in one bulkInsert rather than straight into
                // DataStore; syncRecommendations runs only after the new sync id is committed.
                String uri = "content://com.evvezo.kidsworld.contentprovider.WidgetInfoProvider/putRecommendations";
                ChimaApplication.getInstance().getContentResolver().bulkInsert(
                        Uri.parse(uri),
                        contentList);

                CommonInformation info = CommonInformation.instance;
                info.lastRecServerSyncId = maxServerId;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(info.context).edit();
                editor.putInt("last_rec_server_sync_id", maxServerId);
                editor.commit();
                ChimaApplication.getInstance().syncRecommendations();
            }

            if (response.has("bookmarks")) {
                int maxBookmarksRecServerId = 0;

                JSONArray content = response.getJSONArray("bookmarks");
                ArrayList<Bookmark> recs = new ArrayList<>();
                for (int i = 0, length = content.length(); i < length; i++) {
                    JSONObject object = content.getJSONObject(i);
                    Bookmark bookmark = Bookmark.fromJson(object);
                    if (bookmark != null) {
                        // Each bookmark is inserted on its own, and the row id that comes back
                        // replaces its id before the list is assigned to profiles.
                        bookmark.id = (int) DataStore.getInstance().insertBookmark(bookmark);

                        if (bookmark.serverId > maxBookmarksRecServerId) {
                            maxBookmarksRecServerId = bookmark.serverId;
                        }

                        recs.add(bookmark);
                    }
                }

                // As with recommendations, an empty or all-invalid array sets the bookmark sync id
                // to 0.
                CommonInformation.instance.setLastBookmarksServerSyncId(maxBookmarksRecServerId);
                AppUtils.assignBookmarksToProfiles(recs);
            }

            if (response.has("app_data")) {
                JSONArray content = response.getJSONArray("app_data");
                for (int j = 0; j < content.length(); j++) {
                    JSONObject obj = content.getJSONObject(j);
                    AppDownload dwn = AppDownload.fromJson(obj);

                    if (dwn != null) {
                        // url is cast straight to String, so a missing or non-string url throws
                        // and aborts this and every later section.
                        String dwnUrl = (String) obj.get("url");
                        String operationType = obj.getString("operation_type");
                        // Only operation_type "remove", in any letter case, uninstalls; every
                        // other value is treated as an install.
                        DownloadAction action = (operationType.equalsIgnoreCase("remove") ? DownloadAction.remove : DownloadAction.install);

                        if (action == DownloadAction.install) {
                            // A missing "version" reads as 0. Example: server 5 and installed 3
                            // starts a download, while installed 5 skips it.
                            int serverVersion = obj.optInt("version");
                            int installedVersion = getInstalledVersion(dwn.packageName);
                            String.format("Server Sent: %d, Device Has: %d PackageName: %s", serverVersion, installedVersion, dwn.packageName);

                            if (serverVersion > installedVersion) {
                                // The app is stored as notstarted before the download is queued,
                                // then updated to downloading once a download id exists.
                                dwn.status = DownloadStatus.notstarted;
                                DataStore.getInstance().insertApplication(dwn);
                                DownloadTracker tracker = ChimaApplication.getInstance().getDownloadTracker();
                                // Device id and hash are appended as extra query parameters, so
                                // the server URL is expected to already have a query string, for
                                // example "...?id=3" becoming "...?id=3&device_id=D&guid_hash=H".
                                dwnUrl = dwnUrl + "&device_id=" + CommonInformation.instance.getDeviceId() + "&guid_hash=" + CommonInformation.instance.deviceHash;
                                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(dwnUrl));
                                // The MIME type is guessed from the URL's extension, and the file
                                // name for the public Downloads folder is guessed from the URL as
                                // well.
                                req.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(dwnUrl)));
                                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(dwnUrl, null, null));
                                dwn.downloadId = tracker.downloadManager.enqueue(req);
                                dwn.status = DownloadStatus.downloading;
                                // pendingDownloads is keyed by the id DownloadManager returns,
                                // which lets the tracker match a finished download back to this
                                // app.
                                tracker.pendingDownloads.put(dwn.downloadId, dwn);
                                DataStore.getInstance().updateApplication(dwn);

                                if (DownloadTracker.callback != null) {
                                    DownloadTracker.callback.onDownloadFinished();
                                }
                            }
                        } else if (action == DownloadAction.remove) {
                            // Removal is left to the application object, together with the
                            // transaction id from the server entry.
                            ChimaApplication.getInstance().requestUninstall(dwn.packageName, dwn.transactionId);
                        }
                    }

                }
            }

            if (response != null && response.has("video_categories")) {
                JSONArray vidCats = response.getJSONArray("video_categories");
                DataStore dataStore = DataStore.getInstance();
                int maxvideoCatCcsServerId = 0;

                // Each category is inserted as it is read, and the highest server id becomes the
                // new video category sync id.
                for (int i = 0, len = vidCats.length(); i < len; i++) {
                    JSONObject content = vidCats.getJSONObject(i);
                    VideoCategory cat = VideoCategory.fromJson(content);

                    if (cat.serverId > maxvideoCatCcsServerId) {
                        maxvideoCatCcsServerId = cat.serverId;
                    }

                    dataStore.insertVideoCategory(cat);
                }

                CommonInformation.instance.setLastVidcatServerSyncId(maxvideoCatCcsServerId);
            }

            if (response != null && response.has("videos")) {
                JSONArray vids = response.getJSONArray("videos");
                DataStore dataStore = DataStore.getInstance();
                int maxVideoCcsServerId = 0;
                ArrayList<VideoEntry> recs = new ArrayList<>();

                // Videos are collected first and inserted in one batch. The same list then drives
                // profile assignment of both videos and their categories, after the sync id is
                // stored.
                for (int vidCounter = 0, ct = vids.length(); vidCounter < ct; vidCounter++) {
                    JSONObject obj = vids.getJSONObject(vidCounter);
                    VideoEntry vid = VideoEntry.fromJson(obj);

                    if (vid.serverId > maxVideoCcsServerId) {
                        maxVideoCcsServerId = vid.serverId;
                    }

                    recs.add(vid);
                }

                dataStore.insertVideos(recs);
                CommonInformation.instance.setLastVideoServerSyncId(maxVideoCcsServerId);
                AppUtils.assignVideosToProfiles(recs);
                AppUtils.assignVideoCategoriesToProfiles(recs);
            }

            // Success is reported with null text and null context, so the listener learns only
            // that the whole reply was applied.
            if (this.callback != null)
                this.callback.onSuccess(null, null);
        } catch (Exception e) {
            // Errors also carry null text and context, so the listener cannot tell which section
            // failed.
            e.printStackTrace();

            if (this.callback != null)
                this.callback.onError(null, null);
        }
    }

    @Override
    public final void onSuccess(String response, Object context) {
        // applyUpdates reports the outcome itself, so each reply is reported once.
        try {
            // A reply that is not a JSON object fails here, before any state changes, and is
            // reported with null text and context.
            JSONObject obj = new JSONObject(response);
            applyUpdates(obj, context);
        } catch (JSONException e) {
            e.printStackTrace();

            if (this.callback != null)
                this.callback.onError(null, null);
        }
    }

    @Override
    public final void onError(String response, Object context) {
        // Transport errors are passed through unchanged with their message and the original
        // context.
        if (this.callback != null)
            this.callback.onError(response, context);
    }
}
