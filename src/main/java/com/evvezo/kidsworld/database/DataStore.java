/*
 * Caches and persists a child-activity app's local data (profiles, installed-app records,
 * bookmarks, videos, video categories, usage events and insight records) in SQLite tables reached
 * through AppsDatabaseHelper. The constructor registers the object as the shared instance, then
 * loads all application rows into an in-memory map keyed by package name and all profile rows into
 * a list of child or parent profile objects. Profile setters and application writes change the
 * in-memory object and the matching table row together. Per-profile app lists are cached lazily by
 * profile number. Most other methods run one query or write on a database handle that they open
 * and close within the same call. Nearly every public method is synchronized on the instance, so
 * calls from different threads run one at a time.
 */
package com.evvezo.kidsworld.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.Bookmark;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.DownloadStatus;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Parsers;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.model.UsageEvent;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.model.VideoEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton cache around database Helper
 */
public final class DataStore {
    /**
     * Set by the constructor rather than by getInstance, so every new DataStore replaces the
     * shared one, and getInstance returns null until the first construction.
     */
    private static DataStore instance = null;
    /**
     * Cache of AppDownload records keyed by package name, filled from the applications table at
     * construction; several write methods update it alongside the table.
     */
    HashMap appsByPackage;
    /**
     * Every loaded or inserted Profile, each either a ChildProfile or a ParentProfile; getProfile
     * scans it linearly by id.
     */
    ArrayList profiles;
    /**
     * Lazily filled map from profile number to that profile's package-name list; removeApplication
     * discards the whole map by replacing it.
     */
    SparseArray profileAppsCache;
    private Context context;
    private AppsDatabaseHelper dbHelper;

    /**
     * Both caches must exist before the loads run, because loadApplications writes into
     * appsByPackage; applications are loaded before profiles.
     */
    public DataStore(Context context) {
        this.context = context;
        DataStore.instance = this;
        this.dbHelper = new AppsDatabaseHelper(this.context);
        this.profileAppsCache = new SparseArray();
        this.appsByPackage = new HashMap();
        this.loadApplications();
        this.loadProfiles();
    }

    /**
     * @return the instance
     */
    public static DataStore getInstance() {
        // Returns whichever DataStore was constructed most recently, or null if none has been
        // constructed yet.
        return DataStore.instance;
    }

    /**
     * Writes only the columns present in values to the row whose profile_number matches; if no row
     * matches, nothing changes and no error is raised.
     */
    private synchronized void updateProfile(int profileNumber, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.update("profiles", values,
                "profile_number = " + profileNumber, null);
        db.close();
    }

    /**
     * Leaves out _id and server_id; category is stored as its toString text, which
     * getBookmarksByCategory later compares against and getBookmark reads back through
     * Parsers.parseCategory.
     */
    private static ContentValues bookmarkToValues(Bookmark value) {
        ContentValues vals = new ContentValues();
        vals.put("title", value.title);
        vals.put("category", value.category.toString());
        vals.put("url", value.url);
        vals.put("age_range", value.ageRange);
        vals.put("iconpath", value.iconPath);
        return vals;
    }

    /**
     * Removes cache entries whose key begins with the package name followed by a colon, then every
     * table row with exactly that package name; removeApplication first drops the exact-key cache
     * entry before calling this.
     */
    private synchronized void deleteApplication(String packageName) {
        // Loop through the hashmap and remove all apps and entries that start with the package name
        Iterator<Map.Entry<String, AppDownload>> iterator = this.appsByPackage.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppDownload> entry = iterator.next();
            // The colon suffix keeps "com.a" from matching keys like "com.ab:x"; a key equal to
            // the bare package name does not match this test.
            if (entry.getKey().startsWith(packageName + ":"))
                iterator.remove();
        }

        // remove
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("applications",
                "package_name=?", new String[]{String.valueOf(packageName)});
        db.close();
    }

    /**
     * Returns the _id of every video row whose assigned_category equals categoryId, or an empty
     * list when none match.
     */
    private synchronized ArrayList getVideoIdsByCategory(String categoryId) {
        ArrayList ids = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        Cursor cursor =
                db.query("videos", null,
                        "assigned_category = ?",
                        new String[]{String.valueOf(categoryId)}, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            ids.add(id);
        }

        // cleanup
        cursor.close();
        db.close();
        return ids;
    }

    /**
     * Called only from the constructor; replaces the profiles list with one object per profiles
     * row.
     */
    private void loadProfiles() {
        this.profiles = new ArrayList();

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        String[] projection =
                {
                        "profile_number",
                        "name",
                        "eddypaddy_id",
                        "avatar_path",
                        "email",
                        "password_hash",
                        "dob",
                        "max_edu_time",
                        "max_cr_time",
                        "max_en_time",
                        "rem_edu_time",
                        "rem_cr_time",
                        "rem_en_time",
                        "last_played_date",
                        "timerange",
                        "gender",
                        "isParent",
                        "last_client_update",
                        "server_profile_id",
                        "auth_type",

                };

        // A null projection entry is not used; the trailing comma in the array literal adds no
        // element, so exactly the listed columns are read.
        Cursor cursor =
                db.query("profiles", projection, null, null, null, null, null);

        while (cursor != null && cursor.moveToNext()) {
            // Read all values
            boolean isParent =
                    cursor.getInt(cursor.getColumnIndex("isParent")) == 0 ? false
                            : true;
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String accountId =
                    cursor.getString(cursor.getColumnIndex("eddypaddy_id"));
            String avatarPath =
                    cursor.getString(cursor.getColumnIndex("avatar_path"));
            String email =
                    cursor.getString(cursor.getColumnIndex("email"));
            String passwordHash =
                    cursor.getString(cursor.getColumnIndex("password_hash"));
            String dob =
                    cursor.getString(cursor.getColumnIndex("dob"));
            String gender =
                    cursor.getString(cursor.getColumnIndex("gender"));
            // Only "M" or "m" gives a male profile; null, "F" or any other text gives isMale
            // false.
            boolean isMale = gender != null && gender.equalsIgnoreCase("M") ? true : false;
            int maxEdu =
                    cursor.getInt(cursor.getColumnIndex("max_edu_time"));
            int maxCr =
                    cursor.getInt(cursor.getColumnIndex("max_cr_time"));
            int maxEn =
                    cursor.getInt(cursor.getColumnIndex("max_en_time"));
            int remEdu =
                    cursor.getInt(cursor.getColumnIndex("rem_edu_time"));
            int remCr =
                    cursor.getInt(cursor.getColumnIndex("rem_cr_time"));
            int remEn =
                    cursor.getInt(cursor.getColumnIndex("rem_en_time"));
            int timeRange =
                    cursor.getInt(cursor.getColumnIndex("timerange"));
            int number =
                    cursor.getInt(cursor.getColumnIndex("profile_number"));
            int lastPlayed =
                    cursor.getInt(cursor.getColumnIndex("last_played_date"));
            long lastClientUpdate =
                    cursor.getLong(cursor.getColumnIndex("last_client_update"));
            int serverProfileId = cursor.getInt(cursor.getColumnIndex(
                    "server_profile_id"));

            Profile profile = null;

            // Time limits, remaining time, last played day, last client update and server id apply
            // only to children; email, password hash, account id and auth type are read for every
            // row but used only for parents.
            if (!isParent) {
                // Child
                ChildProfile child =
                        new ChildProfile(number, name, avatarPath, dob, isMale, maxEdu, maxCr, maxEn,
                                timeRange);
                profile = child;
                child.setRemEduTime(remEdu);
                child.setRemCrTime(remCr);
                child.setRemEnTime(remEn);
                child.setLastPlayedDay(lastPlayed);
                child.setLastClientUpdate(lastClientUpdate);
                child.setServerProfileId(serverProfileId);
            } else {
                // Parent
                LockType lockType = LockType.valueOf(cursor.getString(cursor.getColumnIndex(
                        "auth_type")));
                ParentProfile parent =
                        new ParentProfile(number, accountId, name, avatarPath, passwordHash, email, lockType,
                                isMale);
                profile = parent;
            }

            profiles.add(profile);

        }
        cursor.close();
        db.close();
    }

    /**
     * Merges rows into the existing map, overwriting entries that have the same package name and
     * keeping entries that have no row; any exception is printed and swallowed, so the map may end
     * up partly filled.
     */
    private synchronized void loadApplications() {
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String[] projection =
                    {
                            "mime_type",
                            "name",
                            "donotracktime",
                            "package_name",
                            "category",
                            "status",
                            "download_id",
                            "transaction_id",
                            "local_file_path",
                            "age_range",
                    };
            Cursor cursor = db.query("applications", projection, null, null, null, null, null);

            if (cursor != null) {
                // The moveToFirst/isAfterLast loop also handles an empty cursor, since isAfterLast
                // is true immediately.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    AppDownload app = new AppDownload(cursor);
                    this.appsByPackage.put(app.packageName, app);
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one VideoCategory per video_categories row; video_category must hold an AppCategory
     * constant name for valueOf to succeed.
     */
    private synchronized ArrayList getVideoCategories() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList result = new ArrayList();

        // Query
        Cursor cursor =
                db.query("video_categories", null, null, null, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String name =
                    cursor.getString(cursor.getColumnIndex("video_cat_name"));
            String description =
                    cursor.getString(cursor.getColumnIndex("description"));
            String iconPath =
                    cursor.getString(cursor.getColumnIndex("video_cat_icon_path"));
            String type =
                    cursor.getString(cursor.getColumnIndex("video_category"));
            String iconUrl =
                    cursor.getString(cursor.getColumnIndex("video_cat_icon_url"));

            int serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
            VideoCategory category = new VideoCategory(id, name, iconPath, description,
                    AppCategory.valueOf(type), iconUrl, serverId);
            result.add(category);
        }

        // cleanup
        cursor.close();
        db.close();
        return result;
    }

    /**
     * The row id that insert returns becomes the profile's id, which getProfile later matches as
     * the profile number; a failed insert returns -1, and the profile is still added to the list
     * with that id.
     */
    public final synchronized int insertProfile(Profile profile) {
        ContentValues profileValues = profile.toContentValues();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long newProfileId =
                db.insert("profiles", null, profileValues);
        profile.setId((int) newProfileId);
        db.close();
        this.profiles.add(profile);
        return (int) newProfileId;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the returned id is not stored back into
     * the bookmark.
     */
    public final synchronized long insertBookmark(Bookmark bookmark) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long rowId = db.insert("bookmarks", null, bookmarkToValues(bookmark));
        db.close();
        return rowId;
    }

    /**
     * Selects bookmarks whose category text equals category.toString(); the category column is not
     * read, and the argument is passed to each Bookmark instead.
     */
    public final synchronized SparseArray getBookmarksByCategory(AppCategory category) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        SparseArray<Bookmark> bookmarks = new SparseArray();

        // Query
        String selection = "(category = '" + category.toString() + "')";
        String[] projection =
                {"_id", "title", "url",
                        "iconpath", "age_range",
                        "server_id"};
        Cursor cursor =
                db.query("bookmarks", projection, selection, null, null, null, null);

        if (cursor != null) {

            // Read results
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Bookmark bookmark =
                        new Bookmark(cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getString(cursor.getColumnIndex("iconpath")),
                                category,
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("age_range")),
                                cursor.getInt(cursor.getColumnIndex("server_id")));
                // Keyed by _id so getBookmarkAppsForProfile can look up linked ids directly.
                bookmarks.put(bookmark.id, bookmark);
            }

            cursor.close();
        }

        db.close();
        return bookmarks;
    }

    /**
     * On the first call for a profile this queries profile_apps and caches the list; later calls
     * return that same list object, so changes made by callers show up in the cache, which
     * setProfileApps relies on.
     */
    public final synchronized ArrayList getProfileApps(int profileId) {
        ArrayList<String> packageNames = (ArrayList) profileAppsCache.get(profileId);

        // If not in cache, add it in
        if (packageNames == null) {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            packageNames = new ArrayList();

            // Query
            String where = "profile_number = " + profileId;
            Cursor cursor =
                    db.query("profile_apps", new String[]{"package_name"},
                            where, null, null, null, null);

            // Read results
            while (cursor != null && cursor.moveToNext()) {
                String packageName = cursor.getString(0);
                packageNames.add(packageName);
            }

            // clean up
            cursor.close();
            db.close();

            this.profileAppsCache.put(profileId, packageNames);
        }

        return packageNames;
    }

    /**
     * Loads every bookmark of the category, then keeps only those whose _id is linked to the
     * profile in bookmark_apps; linked ids from other categories are dropped.
     */
    public final synchronized ArrayList getBookmarkAppsForProfile(int profileId, AppCategory category) {
        ArrayList bookmarks = new ArrayList();
        // This nested synchronized call is allowed because Java monitors are reentrant; it closes
        // its own handle before this method opens another.
        SparseArray bookmarksById = this.getBookmarksByCategory(category);

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        String where = "profile_number = " + profileId;
        Cursor cursor =
                db.query("bookmark_apps", new String[]{"_id"},
                        where, null, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            Bookmark bookmark = (Bookmark) bookmarksById.get(id);
            if (bookmark != null) {
                bookmarks.add(bookmark);
            }
        }
        cursor.close();

        db.close();
        return bookmarks;
    }

    /**
     * Compares status by reference against the cached AppDownload objects, so only cached entries
     * are considered.
     */
    public final synchronized ArrayList getAppsByStatus(DownloadStatus status) {
        ArrayList apps = new ArrayList();
        for (AppDownload app : (Collection<AppDownload>) this.appsByPackage.values()) {
            if (app.status == status) {
                apps.add(app);
            }
        }

        return apps;
    }

    /**
     * Package names are compared case-insensitively, so the result can hold more than one app:
     * keys "com.x.Game" and "com.x.game" both match "COM.X.GAME".
     */
    public final synchronized ArrayList getAppsByPackageName(String packageName) {
        ArrayList apps = new ArrayList();
        Set<String> keys = this.appsByPackage.keySet();
        for (String key : keys) {
            if (key.equalsIgnoreCase(packageName)) {
                AppDownload downloadedApp = (AppDownload) this.appsByPackage.get(key);
                apps.add(downloadedApp);
            }
        }

        return apps;
    }

    /**
     * The profile must already be in the profiles list; getProfile returns null otherwise and the
     * setter call fails before anything is persisted.
     */
    public final synchronized void setServerProfileId(int profileNumber, int id) {
        Profile profile = this.getProfile(profileNumber);
        profile.setServerProfileId(id);

        // Persist
        ContentValues values = new ContentValues();
        values.put("server_profile_id", id);
        this.updateProfile(profileNumber, values);
    }

    /**
     * The profile must be a ChildProfile. Each value is divided by 60 with integer truncation
     * before it is cached and stored: 5400 becomes 90 and 59 becomes 0.
     */
    public final synchronized void setMaxTimes(int profileNumber, int maxEduTime, int maxCrTime, int maxEnTime) {
        ContentValues values = new ContentValues();
        ChildProfile child = (ChildProfile) this.getProfile(profileNumber);
        child.setMaxEduTime(maxEduTime / 60);
        child.setMaxCrTime(maxCrTime / 60);
        child.setMaxEnTime(maxEnTime / 60);

        values.put("max_edu_time", maxEduTime / 60);
        values.put("max_cr_time", maxCrTime / 60);
        values.put("max_en_time", maxEnTime / 60);
        this.updateProfile(profileNumber, values);
    }

    /**
     * Stores the remaining times and last played day exactly as given, in both the cached child
     * and its row; the profile must be a ChildProfile.
     */
    public final synchronized void updateRemainingTime(int profileNumber, int remEdu, int remCr, int remEn, int lastPlayedDate) {

        ContentValues values = new ContentValues();
        ChildProfile child = (ChildProfile) this.getProfile(profileNumber);
        child.setRemEduTime(remEdu);
        child.setRemCrTime(remCr);
        child.setRemEnTime(remEn);
        child.setLastPlayedDay(lastPlayedDate);

        values.put("rem_edu_time", remEdu);
        values.put("rem_cr_time", remCr);
        values.put("rem_en_time", remEn);
        values.put("last_played_date", lastPlayedDate);
        this.updateProfile(profileNumber, values);
    }

    /**
     * Any prefix other than the two window values falls through to the reset branch; for example,
     * prefix 5 clears the limit and stores the same constant as the time-limit case.
     */
    public final synchronized void updateTimeRange(int profileNumber, int lowerHour, int lowerMinute, int upperHour, int upperMinute, int timeRangePrefix) {
        ChildProfile child = (ChildProfile) this.getProfile(profileNumber);
        int encoded;
        switch (timeRangePrefix) {
            case Integer.MIN_VALUE: // Allowed window (ChildProfile's names are inverted: its block flag marks play time)
                child.setBlockedWindow(lowerHour, lowerMinute, upperHour, upperMinute);
                // The stored value is whatever the child computes after its window is changed, so
                // the row and the cached object agree.
                encoded = child.getEncodedTimeRange();
                break;
            case 0: // Blocked window
                child.setAllowedWindow(lowerHour, lowerMinute, upperHour, upperMinute);
                encoded = child.getEncodedTimeRange();
                break;
            case -2147482208: // time limit only
            default:
                child.resetTimeLimit();
                encoded = -2147482208;
                break;
        }

        // Update profile
        ContentValues values = new ContentValues();
        values.put("timerange", encoded);
        this.updateProfile(profileNumber, values);
    }

    /**
     * Does nothing, in memory or in the table, when the profile is a child; auth_type receives
     * value.toString(), which loadProfiles parses back with LockType.valueOf.
     */
    public final synchronized void setAuthType(int profileNumber, LockType value) {
        ContentValues values = new ContentValues();
        Profile profile = this.getProfile(profileNumber);
        if (profile.isParent()) {
            ParentProfile parentCasted = (ParentProfile) profile;
            parentCasted.setLockType(value);
            values.put("auth_type", value.toString());
            this.updateProfile(profileNumber, values);
        }
    }

    /**
     * Unlike the other setters, this one also stamps last_client_update with the current time in
     * milliseconds, in both the cache and the row; resetClientUpdate sets it back to 0.
     */
    public final synchronized void setAvatarPath(int profileNumber, String path) {
        ContentValues values = new ContentValues();
        Profile profile = this.getProfile(profileNumber);
        profile.setAvatarPath(path);
        long now = System.currentTimeMillis();
        profile.setLastClientUpdate(now);
        values.put("avatar_path", path);
        values.put("last_client_update", now);
        this.updateProfile(profileNumber, values);
    }

    /**
     * Appends to the cached list returned by getProfileApps, so the cache stays in step with the
     * rows inserted below without a reload.
     */
    public final synchronized void setProfileApps(int profileNumber, ArrayList appsList) {
        // Persist
        ArrayList<String> ids = this.getProfileApps(profileNumber);
        ids.addAll(appsList);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        // One ContentValues is reused: profile_number is set once and package_name is overwritten
        // on each pass before its insert.
        ContentValues profileApp = new ContentValues();
        profileApp.put("profile_number", profileNumber);

        for (String packageName : (ArrayList<String>) appsList) {
            profileApp.put("package_name", packageName);
            db.insert("profile_apps", null, profileApp);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Deletes usage rows with event_time at or before the cutoff that are either not internal in
     * origin or have a duration above -1; for example, with a cutoff of 1000, a row at 1000 with
     * duration 0 is deleted, while an internal row with duration -1 is kept.
     */
    public final synchronized void deleteUsageBefore(long epochSeconds) {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int rows =
                db.delete("usage", "event_time<= "
                        + epochSeconds + " and (event_origin_internal = 0 "
                        + " OR event_data_duration > " + String.valueOf(-1L) + ")", null);

        db.close();

    }

    /**
     * Writes only the table; appsByPackage is left as is.
     */
    public final synchronized void insertApplication(AppDownload app) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.insert("applications", null, app.toContentValues());
        db.close();
    }

    public final synchronized void insertUsage(UsageEvent event) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.insert("usage", null, event.toContentValues());
        db.close();
    }

    /**
     * The category's own id is written as _id, so getVideoCategory and video_categories_assignment
     * rows can refer to it.
     */
    public final synchronized void insertVideoCategory(VideoCategory category) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("_id", category.id);
        values.put("video_cat_name", category.name);
        values.put("description", category.description);
        values.put("video_category", category.category.toString());
        values.put("video_cat_icon_path", category.iconPath);
        values.put("video_cat_icon_url", category.iconUrl);
        values.put("server_id", category.serverId);

        db.insert("video_categories", null, values);
        db.close();

    }

    /**
     * Changes the title and duration of the single video row whose _id equals fileId; if no row
     * has that id, nothing changes.
     */
    public final synchronized void updateVideo(String fileId, String name, int durationSeconds) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Values
        ContentValues values = new ContentValues();
        values.put("video_title", name);
        values.put("video_duration_seconds", durationSeconds);

        // Where
        String where = "_id=?";

        db.update("videos", values, where, new String[]{String.valueOf(fileId)});
        db.close();
    }

    /**
     * All inserts share one transaction; afterwards loadApplications merges the table into the
     * cache, so the new apps become visible to the cache-based getters.
     */
    public final synchronized void insertApplications(ArrayList apps) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use transaction
        db.beginTransaction();

        for (AppDownload app : (ArrayList<AppDownload>) apps) {
            db.insert("applications", null, app.toContentValues());
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        this.loadApplications();
    }

    /**
     * Adds one video_assignment row per video id for the profile, all inside one transaction.
     */
    public final synchronized void insertVideoAssignments(ArrayList videoIds, int profileNumber) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use transaction
        db.beginTransaction();
        for (String videoId : (ArrayList<String>) videoIds) {
            ContentValues values = new ContentValues();
            values.put("_id", videoId);
            values.put("profile_number", profileNumber);

            db.insert("video_assignment", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

    }

    /**
     * The JSON is stored as text with its timestamp in a separate column; getInsights adds the
     * timestamp back into the object under the key eventTime.
     */
    public final synchronized void insertInsight(JSONObject json, long timestamp) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("event", json.toString());
        row.put("eventTime", timestamp);
        db.insert("insights", null, row);
        db.close();
    }

    /**
     * The cache is updated even when no table row matches; the return value, the number of rows
     * updated, is 0 in that case.
     */
    public final synchronized int updateApplication(AppDownload app) {
        // Update cache
        this.appsByPackage.put(app.packageName, app);

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int rows = db.update("applications", app.toContentValues(), "package_name= ?",
                new String[]{String.valueOf(app.packageName)});
        db.close();
        return rows;
    }

    // Internal API
    public final Profile getProfile(int profileNumber) {
        Iterator it = this.profiles.iterator();
        Profile match = null;
        while (it.hasNext()) {
            Profile p = (Profile) it.next();
            if (p.getId() == profileNumber) {
                match = p;
                break;
            }
        }
        return match;
    }


    // Get() API
    public final synchronized ArrayList getUsageEvents() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList<UsageEvent> events = new ArrayList();

        // Query
        Cursor cursor =
                db.query(
                        "usage",
                        null,
                        "(event_data_duration > "
                                + String.valueOf(-1L) + " OR "
                                + "event_origin_internal = 0" + ")", null, null,
                        null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                UsageEvent event = new UsageEvent(cursor);
                events.add(event);
            }
            cursor.close();
        }
        db.close();

        return events;
    }

    /**
     * Runs one getVideoCategory query per assigned id; a null category keeps every assignment,
     * otherwise only categories of that type are returned.
     */
    public final synchronized ArrayList getProfileVideoCategories(int profileNumber, AppCategory category) {
        ArrayList categories = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        String where = "profile_number = " + profileNumber;
        Cursor cursor =
                db.query("video_categories_assignment",
                        new String[]{"_id"}, where, null, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            VideoCategory videoCategory = this.getVideoCategory(id);
            if (category == null || videoCategory.category == category) {
                categories.add(videoCategory);
            }
        }

        // clean up
        cursor.close();
        db.close();
        return categories;
    }

    /**
     * Exact-key lookups in the cache; names without a cached app are skipped, and the result
     * follows the order of packageNames.
     */
    public final synchronized ArrayList getApplicationsByPackages(ArrayList packageNames) {
        ArrayList apps = new ArrayList();
        for (String packageName : (ArrayList<String>) packageNames) {
            if (this.appsByPackage.containsKey(packageName)) {
                AppDownload app = (AppDownload) this.appsByPackage.get(packageName);
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Removes only the link between one bookmark and one profile; the bookmark row itself stays.
     */
    public final synchronized void deleteBookmarkApp(int profileNumber, int id) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String where =
                " profile_number = " + profileNumber + " and "
                        + "_id = " + id;
        db.delete("bookmark_apps", where, null);
        db.close();
    }

    /**
     * Parents only: the parent object takes the new password, and the table stores whatever
     * getPasswordHash then returns; a child profile is left unchanged.
     */
    public final synchronized void setPassword(int profileNumber, String newPassword) {
        ContentValues values = new ContentValues();
        Profile profile = this.getProfile(profileNumber);
        if (profile.isParent()) {
            ParentProfile parentCasted = (ParentProfile) profile;
            parentCasted.setPassword(newPassword);
            values.put("password_hash",
                    parentCasted.getPasswordHash());
            this.updateProfile(profileNumber, values);
        }
    }

    /**
     * The cache is set first and holds the caller's list itself, so later changes the caller makes
     * to appsList also show up in the cache.
     */
    public final synchronized void replaceProfileApps(int profileNumber, ArrayList appsList) {
        // Persist
        this.profileAppsCache.put(profileNumber, appsList);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Delete the old entries
        String query =
                "delete from profile_apps where "
                        + "profile_number = " + profileNumber;
        // The delete runs before the transaction starts, so it is committed on its own even if the
        // inserts below fail.
        db.execSQL(query);

        // Insert
        db.beginTransaction();
        // The positional insert requires profile_apps to have exactly two columns, profile number
        // first and package name second, matching the bind indexes below.
        String insertQuery = "INSERT INTO profile_apps VALUES (?,?)";
        SQLiteStatement statement = db.compileStatement(insertQuery);

        // iterate over list
        for (String packageName : (ArrayList<String>) appsList) {
            statement.bindLong(1, profileNumber);
            statement.bindString(2, packageName);
            statement.executeInsert();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Deletes insights whose eventTime is at or before the timestamp, so a record stamped exactly
     * at the cutoff is removed too.
     */
    public final synchronized void deleteInsightsBefore(long timestamp) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int deletedRows =
                db.delete("insights", "eventTime"
                        + "<= " + timestamp, null);
        db.close();
    }

    /**
     * Removes the row and the cached object, then appends the id to a comma-separated list in
     * default shared preferences, which is read through CommonInformation's context rather than
     * this object's.
     */
    public final synchronized void deleteProfile(Profile profile) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("profiles", "profile_number"
                + " = " + profile.getId(), null);
        db.close();
        this.profiles.remove(profile);

        // Remember the id of the deleted profile
        CommonInformation commonInformation = CommonInformation.instance;
        int profileId = profile.getId();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(commonInformation.context);
        SharedPreferences.Editor editor = preferences.edit();
        String deletedIds = preferences.getString("del_profiles", "");
        // An empty list gets the bare id and a non-empty one gets a comma first: deleting 3 and
        // then 5 gives "3" and then "3,5".
        editor.putString("del_profiles", deletedIds.isEmpty() ? deletedIds + profileId : deletedIds + "," + profileId);
        editor.commit();
    }

    /**
     * Acts as an upsert keyed by event time and package name: it updates the duration of matching
     * rows and inserts the whole event only when none matched.
     */
    public final synchronized void updateUsageDuration(UsageEvent event) {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("event_data_duration", event.durationMillis);
        String where =
                "event_time=" + event.eventTime + " and "
                        + "package_name=?";

        int rows = db.update("usage", values, where, new String[]{String.valueOf(event.packageName)});

        // If no rows, then insert
        if (rows == 0) {
            db.insert("usage", null, event.toContentValues());
        }
        db.close();
    }

    /**
     * Drops the exact cache entry, the colon-prefixed cache entries and table rows through
     * deleteApplication, then the profile_apps rows for the package.
     */
    public final synchronized void removeApplication(String packageName) {
        // Remove from cache
        if (this.appsByPackage != null) {
            this.appsByPackage.remove(packageName);
        }

        // Remove from table itself
        this.deleteApplication(packageName);

        // Remove from profile_apps
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String query =
                "delete from profile_apps where "
                        + "package_name = ?";
        db.execSQL(query, new Object[]{String.valueOf(packageName)});
        db.close();

        // Invalidate profile apps cache
        this.profileAppsCache = new SparseArray();
    }

    /**
     * Unlike deleteUsageBefore, this applies no origin or duration condition, and its comparison
     * is strict.
     */
    public final synchronized void deleteOldUsage() {
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        long currentTS = currentTimeMillis / 1000;
        // 60 * 60 * 24 * 60 is 5,184,000 seconds; with now at 10,000,000 seconds the cutoff is
        // 4,816,000.
        long previousDate = currentTS - 60 * 60 * 24 * 60; // 60 days earlier
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int deletedRows =
                db.delete("usage", "event_time< "
                        + previousDate, null);
        db.close();

    }

    /**
     * Zeroes last_client_update in memory and in the row; an unknown profile number is ignored.
     */
    public final synchronized void resetClientUpdate(int profileId) {
        Profile p = this.getProfile(profileId);
        if (p != null) {
            p.setLastClientUpdate(0);
            ContentValues values = new ContentValues();
            values.put("last_client_update", 0);
            this.updateProfile(profileId, values);
        }
    }


    /**
     * Links one bookmark id to one profile; no duplicate check is made here.
     */
    public final synchronized void insertBookmarkApp(int profileNumber, int id) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("profile_number", profileNumber);
        values.put("_id", id);
        db.insert("bookmark_apps", null, values);
        db.close();
    }

    /**
     * Adds one video_categories_assignment row per category, all in one transaction; existing
     * assignments are not removed.
     */
    public final synchronized void insertVideoCategoryAssignments(int profileNumber, ArrayList categories) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use transaction
        db.beginTransaction();
        for (VideoCategory videoCategory : (ArrayList<VideoCategory>) categories) {
            ContentValues values = new ContentValues();
            values.put("profile_number", profileNumber);
            values.put("_id", videoCategory.id);

            db.insert("video_categories_assignment", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Always renames profile number 1, whatever profiles exist; that profile must be loaded.
     */
    public final synchronized void setProfileName(String name) {
        Profile profile = this.getProfile(1);
        profile.setName(name);
        ContentValues values = new ContentValues();
        values.put("name", name);
        this.updateProfile(1, values);
    }

    /**
     * For each app, updates the cache, then the row with that package name, and inserts the row
     * when no row was updated; everything shares one transaction.
     */
    public final synchronized void upsertApplications(ArrayList apps) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use transaction
        db.beginTransaction();

        for (AppDownload app : (ArrayList<AppDownload>) apps) {
            // Update cache
            this.appsByPackage.put(app.packageName, app);
            ContentValues values = app.toContentValues();
            int rows =
                    db.update("applications", values,
                            "package_name=?", new String[]{String.valueOf(app.packageName)});

            if (rows <= 0) {
                db.insert("applications", null, values);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns the bookmark with this _id, or null when no row matches.
     */
    public final synchronized Bookmark getBookmark(int id) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Bookmark bookmark = null;

        // Query
        String[] projection =
                {"_id", "title", "url",
                        "category", "iconpath",
                        "age_range", "server_id"};
        String where = "_id = ?";
        Cursor cursor =
                db.query("bookmarks", projection, where,
                        new String[]{String.valueOf(id)}, null, null, null);

        if (cursor != null) {
            // Read the first result
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                bookmark =
                        new Bookmark(cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getString(cursor.getColumnIndex("iconpath")),
                                Parsers.parseCategory(cursor.getString(cursor.getColumnIndex("category"))),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("age_range")),
                                cursor.getInt(cursor.getColumnIndex("server_id")));
            }
            // cleanup
            cursor.close();
        }

        db.close();
        return bookmark;
    }

    /**
     * Looks up one category by _id; if several rows matched, the last one read would be returned,
     * and null is returned when none match.
     */
    public final synchronized VideoCategory getVideoCategory(String id) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        VideoCategory result = null;

        // Query
        Cursor cursor =
                db.query("video_categories", null,
                        "_id = ?", new String[]{String.valueOf(id)}, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            String newId = cursor.getString(cursor.getColumnIndex("_id"));

            String nameText =
                    cursor.getString(cursor.getColumnIndex("video_cat_name"));
            String description =
                    cursor.getString(cursor.getColumnIndex("description"));
            String iconPath =
                    cursor.getString(cursor.getColumnIndex("video_cat_icon_path"));
            String categoryType =
                    cursor.getString(cursor.getColumnIndex("video_category"));
            String iconUrl =
                    cursor.getString(cursor.getColumnIndex("video_cat_icon_url"));
            int serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
            result =
                    new VideoCategory(newId, nameText, iconPath, description,
                            AppCategory.valueOf(categoryType), iconUrl, serverId);
        }

        // cleanup
        cursor.close();
        db.close();
        return result;
    }

    /**
     * A new list holding the cached AppDownload objects themselves; their order follows the
     * HashMap and is not fixed.
     */
    public final synchronized ArrayList getAllApplications() {
        ArrayList apps = new ArrayList();
        apps.addAll(this.appsByPackage.values());
        return apps;
    }

    // Bulk inserts
    public final synchronized void insertBookmarks(ArrayList bookmarks) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use a transaction
        db.beginTransaction();
        for (int i = 0; i < bookmarks.size(); i++) {
            db.insert("bookmarks", null, bookmarkToValues((Bookmark) bookmarks.get(i)));
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }


    /**
     * Returns a shallow copy, so callers can add or remove entries without changing the cache, but
     * the Profile objects are shared.
     */
    public final ArrayList getProfiles() {
        return (ArrayList) this.profiles.clone();
    }

    /**
     * Passing null as the category turns off the type filter in getProfileVideoCategories.
     */
    public final synchronized ArrayList getAllProfileVideoCategories(int profileNumber) {
        return this.getProfileVideoCategories(profileNumber, null);
    }

    /**
     * Builds one VideoEntry per video row in the category, reading video_duration_seconds as the
     * duration.
     */
    public final synchronized ArrayList getVideosByCategory(String categoryId) {
        ArrayList videos = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        Cursor cursor =
                db.query("videos", null,
                        "assigned_category = ?",
                        new String[]{String.valueOf(categoryId)}, null, null, null);
        // Read results
        while (cursor.moveToNext()) {
            String localId = cursor.getString(cursor.getColumnIndex("_id"));
            String videoTitle =
                    cursor.getString(cursor.getColumnIndex("video_title"));
            String videoAgeRange =
                    cursor.getString(cursor.getColumnIndex("video_age_range"));
            String cat =
                    cursor.getString(cursor.getColumnIndex("assigned_category"));
            int durationSeconds =
                    cursor.getInt(cursor.getColumnIndex("video_duration_seconds"));
            int serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
            VideoEntry video = new VideoEntry(localId, cat, videoTitle, videoAgeRange, durationSeconds, serverId);
            videos.add(video);
        }

        // cleanup
        cursor.close();
        db.close();
        return videos;
    }


    /**
     * Each int array holds a bookmark id followed by a profile number: {7, 2} links bookmark 7 to
     * profile 2. One ContentValues is reused with both keys overwritten on each pass.
     */
    public final synchronized void insertBookmarkApps(ArrayList keyValuePairs) {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use a transaction
        db.beginTransaction();

        ContentValues bookmarkApp = new ContentValues();
        for (int[] p : (ArrayList<int[]>) keyValuePairs) {
            bookmarkApp.put("_id", p[0]);
            bookmarkApp.put("profile_number", p[1]);
            db.insert("bookmark_apps", null, bookmarkApp);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Reads every bookmark row, parsing each stored category text back through
     * Parsers.parseCategory.
     */
    public final synchronized ArrayList getBookmarks() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        ArrayList bookmarks = new ArrayList();

        // Query
        Cursor cursor =
                db.query("bookmarks", new String[] {"_id",
                                "title", "url",
                                "category", "iconpath",
                                "age_range", "server_id"},
                        null,
                        null, null, null, null);

        // Read results
        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Bookmark bookmark =
                        new Bookmark(cursor.getInt(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getString(cursor.getColumnIndex("iconpath")),
                                Parsers.parseCategory(cursor.getString(cursor.getColumnIndex("category"))),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("age_range")),
                                cursor.getInt(cursor.getColumnIndex("server_id")));
                bookmarks.add(bookmark);
            }

            // cleanup
            cursor.close();

        }
        db.close();
        return bookmarks;
    }


    /**
     * Assigns to the profile every category that contains at least one video assigned to it; for
     * example, with profile videos {v1, v3}, a category holding {v2, v3} is added and one holding
     * {v4} is not.
     */
    public final synchronized void updateProfileVideoCategories(int newProfileNumber) {
        ArrayList newCategories = new ArrayList();
        ArrayList videoIds = DataStore.instance.getVideoIdsForProfile(newProfileNumber);
        ArrayList categories = DataStore.instance.getVideoCategories();

        for (VideoCategory category : (ArrayList<VideoCategory>) categories) {
            String categoryId = category.id;
            ArrayList videoIdsForCategory = DataStore.instance.getVideoIdsByCategory(categoryId);
            for (String videoIdForCategory : (ArrayList<String>) videoIdsForCategory) {
                if (videoIds.contains(videoIdForCategory)) {
                    newCategories.add(category);
                    // Stopping after the first shared video adds each category at most once per
                    // call.
                    break;
                }
            }
        }

        // Appends rows without clearing earlier ones, so calling this twice for a profile inserts
        // the same assignments again.
        this.insertVideoCategoryAssignments(newProfileNumber, newCategories);
    }


    // Bulk inserts
    public final synchronized void insertVideos(ArrayList videos) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Use a transaction
        db.beginTransaction();

        for (VideoEntry video : (ArrayList<VideoEntry>) videos) {
            ContentValues values = new ContentValues();
            values.put("_id", video.videoId);
            values.put("video_title", video.title);
            values.put("assigned_category", video.category);
            values.put("video_age_range", video.ageRange);
            // The duration column is filled from sortOrder here, while updateVideo later writes a
            // duration in seconds into the same column.
            values.put("video_duration_seconds", video.sortOrder);
            values.put("server_id", video.serverId);

            db.insert("videos", null, values);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }


    /**
     * Returns every video row as a VideoEntry, in the order the query yields them.
     */
    public final synchronized ArrayList getAllVideos() {
        ArrayList videos = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        Cursor cursor = db.query("videos", null, null, null, null, null, null);

        // Read results
        while (cursor.moveToNext()) {
            String fileId = cursor.getString(cursor.getColumnIndex("_id"));
            String videoTitle =
                    cursor.getString(cursor.getColumnIndex("video_title"));
            String videoAgeRange =
                    cursor.getString(cursor.getColumnIndex("video_age_range"));
            String cat =
                    cursor.getString(cursor.getColumnIndex("assigned_category"));
            int durationSeconds =
                    cursor.getInt(cursor.getColumnIndex("video_duration_seconds"));
            int serverId = cursor.getInt(cursor.getColumnIndex("server_id"));
            VideoEntry video = new VideoEntry(fileId, cat, videoTitle, videoAgeRange, durationSeconds, serverId);
            videos.add(video);
        }

        // clean up
        cursor.close();
        db.close();

        return videos;
    }

    /**
     * Returns the video ids assigned to the profile in video_assignment, or an empty list when
     * none are assigned.
     */
    public final synchronized ArrayList getVideoIdsForProfile(int profileNumber) {
        ArrayList videoIds = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        // Query
        String where = "profile_number = " + profileNumber;
        Cursor cursor =
                db.query("video_assignment", new String[]{"_id"},
                        where, null, null, null, null);

        // Read results
        while (cursor != null && cursor.moveToNext()) {
            String videoId = cursor.getString(0);
            videoIds.add(videoId);
        }

        // cleanup
        cursor.close();
        db.close();
        return videoIds;
    }

    /**
     * Each stored event text must parse as a JSON object, or JSONException is thrown; its
     * eventTime key is overwritten with the stored timestamp.
     */
    public final synchronized JSONArray getInsights() throws JSONException {
        JSONArray insights = new JSONArray();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor =
                db.query("insights", null, null, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            JSONObject obj =
                    new JSONObject(cursor.getString(cursor.getColumnIndex("event")));
            obj.put("eventTime",
                    cursor.getLong(cursor.getColumnIndex("eventTime")));
            insights.put(obj);
        }
        cursor.close();
        db.close();
        return insights;
    }

}
