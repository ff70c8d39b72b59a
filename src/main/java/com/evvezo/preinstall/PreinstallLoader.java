/*
 * Seeds the local store from the bundled asset preinstall.json. Every public method goes through
 * readPreinstallJson, which returns null when the asset can't be read or parsed, and every section
 * is then skipped. importPreinstallData turns the optional sections app_data, bookmarks,
 * video_categories and videos into model objects and writes them through DataStore, and for the
 * last three it also records the highest server id in CommonInformation. updateServerIds rewrites
 * the server_id column of rows already in a given database, matching bookmarks by url and
 * categories and videos by id. importGameApps reloads only the app entries whose package has a
 * fixed prefix.
 */
package com.evvezo.preinstall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreinstallLoader {
    /**
     * The sections run in order inside one try block. If a section throws, the sections after it
     * are skipped, while rows written by earlier sections stay in place.
     */
    public static void importPreinstallData(Context ctx) {
        int lastServerId;
        try {
            JSONObject obj = readPreinstallJson(ctx);
            if (obj != null && obj.has("app_data")) {
                JSONArray dtArr = obj.getJSONArray("app_data");
                ArrayList<AppDownload> apps = new ArrayList();
                for (int i = 0; i < dtArr.length(); i++) {
                    AppDownload app = AppDownload.fromJson(dtArr.getJSONObject(i));
                    // Entries for which AppDownload.fromJson returns null are dropped rather than
                    // inserted.
                    if (app != null) {
                        apps.add(app);
                    }
                }
                DataStore.getInstance().insertApplications(apps);
            }
            if (obj != null && obj.has("bookmarks")) {
                JSONArray dtArr = obj.getJSONArray("bookmarks");
                // The highest server id is tracked separately for each section and starts at 0, so
                // an empty array records 0. For example, ids 3, 9 and 5 record 9.
                lastServerId = 0;
                ArrayList<Bookmark> bookmarks = new ArrayList();
                for (int i = 0; i < dtArr.length(); i++) {
                    Bookmark bookmark = Bookmark.fromJson(dtArr.getJSONObject(i));
                    if (bookmark.serverId > lastServerId) {
                        lastServerId = bookmark.serverId;
                    }
                    bookmarks.add(bookmark);
                }
                DataStore.getInstance().insertBookmarks(bookmarks);
                // The sync id is stored only after insertBookmarks returns, so a failed insert
                // leaves the previous sync id unchanged.
                CommonInformation.instance.setLastBookmarksServerSyncId(lastServerId);
            }
            if (obj != null && obj.has("video_categories")) {
                JSONArray dtArr = obj.getJSONArray("video_categories");
                lastServerId = 0;
                DataStore dataStore = DataStore.getInstance();
                for (int i = 0; i < dtArr.length(); i++) {
                    VideoCategory vc = VideoCategory.fromJson(dtArr.getJSONObject(i));
                    if (vc.serverId > lastServerId) {
                        lastServerId = vc.serverId;
                    }
                    // Categories are inserted one at a time, unlike the batched list inserts used
                    // for apps, bookmarks and videos.
                    dataStore.insertVideoCategory(vc);
                }
                CommonInformation.instance.setLastVidcatServerSyncId(lastServerId);
            }
            if (obj != null && obj.has("videos")) {
                JSONArray dtArr = obj.getJSONArray("videos");
                lastServerId = 0;
                DataStore dataStore = DataStore.getInstance();
                ArrayList<VideoEntry> videos = new ArrayList();
                for (int i = 0; i < dtArr.length(); i++) {
                    VideoEntry video = VideoEntry.fromJson(dtArr.getJSONObject(i));
                    if (video.serverId > lastServerId) {
                        lastServerId = video.serverId;
                    }
                    videos.add(video);
                }
                dataStore.insertVideos(videos);
                CommonInformation.instance.setLastVideoServerSyncId(lastServerId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the database is passed in, so the asset is read through the application singleton's
     * context instead.
     */
    public static void updateServerIds(SQLiteDatabase db) {
        Context context = ChimaApplication.getInstance().getApplicationContext();
        try {
            JSONObject obj = readPreinstallJson(context);
            if (obj != null && obj.has("bookmarks")) {
                JSONArray dtArr = obj.getJSONArray("bookmarks");
                // Each section's updates run inside their own transaction. An entry whose url or
                // id matches no row simply updates nothing.
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("UPDATE bookmarks SET server_id = ? WHERE url = ?");
                int i = 0;
                while (i < dtArr.length()) {
                    JSONObject bmk = dtArr.getJSONObject(i);
                    stmt.bindLong(1, bmk.getLong("server_id"));
                    stmt.bindString(2, bmk.getString("url"));
                    stmt.executeUpdateDelete();
                    // The bindings are cleared so the same compiled statement can be reused for
                    // the next entry.
                    stmt.clearBindings();
                    i++;
                }
                stmt.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (obj != null && obj.has("video_categories")) {
                JSONArray dtArr = obj.getJSONArray("video_categories");
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("UPDATE video_categories SET server_id = ? WHERE _id = ?");
                for (int i = 0; i < dtArr.length(); i++) {
                    JSONObject vc = dtArr.getJSONObject(i);
                    stmt.bindLong(1, vc.getLong("server_id"));
                    // The JSON "id" is bound as a string and compared against the table's _id
                    // column.
                    stmt.bindString(2, vc.getString("id"));
                    stmt.executeUpdateDelete();
                    stmt.clearBindings();
                }
                stmt.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (obj != null && obj.has("videos")) {
                JSONArray dtArr = obj.getJSONArray("videos");
                db.beginTransaction();
                SQLiteStatement stmt = db.compileStatement("UPDATE videos SET server_id = ? WHERE _id = ?");
                for (int i = 0; i < dtArr.length(); i++) {
                    JSONObject video = dtArr.getJSONObject(i);
                    stmt.bindLong(1, video.getLong("server_id"));
                    stmt.bindString(2, video.getString("id"));
                    stmt.executeUpdateDelete();
                    stmt.clearBindings();
                }
                stmt.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats available() on the freshly opened asset as its full size and reads it in a single
     * call. The bytes are decoded with the platform default charset. Read and parse errors are
     * printed and turn into null.
     */
    private static JSONObject readPreinstallJson(Context context) {
        try {
            InputStream is = context.getAssets().open("preinstall.json");
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            byte[] bytes = new byte[bufferedInputStream.available()];
            bufferedInputStream.read(bytes);
            bufferedInputStream.close();
            return new JSONObject(new String(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the same app_data section as importPreinstallData but keeps only a subset of it.
     */
    public static void importGameApps() {
        try {
            JSONObject obj = readPreinstallJson(ChimaApplication.getInstance());
            if (obj != null && obj.has("app_data")) {
                JSONArray dtArr = obj.getJSONArray("app_data");
                ArrayList<AppDownload> apps = new ArrayList<>();
                for (int i = 0; i < dtArr.length(); i++) {
                    AppDownload app = AppDownload.fromJson(dtArr.getJSONObject(i));
                    // Only packages starting with the com.evvezo.epgamelibrary prefix are kept.
                    // Null entries are skipped before the prefix check.
                    if (app != null && app.packageName.startsWith("com.evvezo.epgamelibrary")) {
                        apps.add(app);
                    }
                }
                DataStore.getInstance().insertApplications(apps);
                // The same filtered list that was just inserted is passed on as an array for
                // selection.
                AppUtils.updateSelectedApps(apps.toArray(new AppDownload[apps.size()]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
