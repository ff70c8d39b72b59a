/*
 * Creates and upgrades the local SQLite database "all_apps" at schema version 5. It holds
 * installed apps, usage events, profiles, bookmarks, videos, video categories and insights, plus
 * four link tables that tie a profile_number to assigned items. onCreate builds every table in its
 * current shape for a fresh install. onUpgrade brings older files forward in steps keyed on the
 * stored version, and PreinstallLoader fills server ids during the step from version 3.
 */
package com.evvezo.kidsworld.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvezo.kidsworld.model.LockType;
import com.evvezo.preinstall.PreinstallLoader;

/**
 * Class that handles the create and update for a database
 *
 */
public final class AppsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * DDL for creating the applications data table
     */
    private static String APPLICATIONS_TABLE_SQL = "CREATE table applications (" + "" +
            "_id integer primary key autoincrement, " +
            "mime_type text not null, " +
            "category text not null, " +
            "name text not null, " +
            "donotracktime text null, " +
            "package_name text, " +
            "status text, " +
            "download_id long null, " +
            "local_file_path text null, " +
            "transaction_id long null, " +
            "age_range text null " +
            ");";
    /**
     * DDL for creating the app usage table.
     */
    private static String USAGE_TABLE_SQL = "CREATE table usage (" +
            "_id integer primary key autoincrement, " +
            "event_type text not null, " +
            "event_time long not null, " +
            "package_name text null, " +
            "event_data text null, " +
            "event_data_duration text null, " +
            "event_result int null, " +
            "event_origin_internal int not null," +
            "event_description text null, " +
            "app_name text null," +
            "cat text not null," +
            "user_id int not null " +
            ");";
    /**
     * DDL for creating the profile data table
     */
    private static String PROFILES_TABLE_SQL = "CREATE table profiles ( " +
            "profile_number integer primary key autoincrement, " +
            "server_profile_id integer, " +
            "name text null, " +
            "eddypaddy_id  text null, " +
            "avatar_path text null, " +
            "email text null, " +
            "password_hash text null, " +
            "dob text null, " +
            "max_edu_time integer null, " +
            "max_cr_time integer null, " +
            "max_en_time integer null, " +
            "rem_edu_time integer null, " +
            "rem_cr_time integer null, " +
            "rem_en_time integer null, " +
            "last_played_date integer null, " +
            "last_client_update integer null, " +
            "timerange integer null," +
            "gender text null, " +
            "auth_type text null, " +
            "isParent integer null" +
            ");";
    /**
     * DDL for creating the profile child assigned apps table.
     */
    private static String PROFILE_APPS_TABLE_SQL = "CREATE table profile_apps ( " +
            "profile_number integer not null," +
            "package_name text not null" +
            ");";
    /**
     * Links a profile_number to a bookmark _id stored as text. There is no key or unique
     * constraint, so the same pair can be inserted twice.
     */
    private static String BOOKMARK_APPS_TABLE_SQL = "CREATE table bookmark_apps ( " +
            "profile_number integer not null," +
            "_id text not null" +
            ");";

    /**
     * Has the same two-column shape as bookmark_apps, but it links a profile to video category
     * ids.
     */
    private static String VIDEO_CATEGORIES_ASSIGNMENT_SQL = "CREATE table video_categories_assignment ( " +
            "profile_number integer not null," +
            "_id text not null" +
            ");";

    /**
     * Has the same two-column shape as bookmark_apps, but it links a profile to video ids.
     */
    private static String VIDEO_ASSIGNMENT_SQL = "CREATE table video_assignment ( " +
            "profile_number integer not null," +
            "_id text not null" +
            ");";

    /**
     * Runs only in onUpgrade. Rows that already exist get the string form of LockType.TYPE_NONE as
     * their auth_type. A fresh table made from PROFILES_TABLE_SQL has no such default.
     */
    private static final String ADD_AUTH_TYPE_SQL =
            "ALTER TABLE profiles ADD COLUMN auth_type text DEFAULT '" +
                    LockType.TYPE_NONE + "'";

    /**
     * Must run after ADD_AUTH_TYPE_SQL so the column exists. It moves existing parent rows
     * (isParent = 1) from the default to TYPE_PATTERN and leaves child rows on TYPE_NONE.
     */
    private static final String UPDATE_AUTH_TYPE_SQL =
            "update profiles set auth_type = '" +
                    LockType.TYPE_PATTERN +
                    "' where isParent = 1";

    /**
     * These tables gained server_id in the version 3 upgrade. onCreate already puts server_id in
     * their DDL, so fresh installs never run this ALTER.
     */
    private static final String[] ALTER_TABLE_NAMES = {
            "bookmarks",
            "videos",
            "video_categories"
    };

    final String tag = "dbhelper";

    public AppsDatabaseHelper(Context context) {
        // Database file "all_apps", version 5. SQLiteOpenHelper calls onCreate when the file is
        // new and onUpgrade when the stored version is lower. A schema change needs this number
        // raised together with a matching onUpgrade step.
        super(context, "all_apps", null, 5);
    }

    /**
     * No table declares foreign keys, so the creation order carries no dependency.
     * SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
     * partial schema.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        //apps and usage
        db.execSQL(APPLICATIONS_TABLE_SQL);
        db.execSQL(USAGE_TABLE_SQL);
        //profiles
        db.execSQL(PROFILES_TABLE_SQL);
        db.execSQL(PROFILE_APPS_TABLE_SQL);
        //bookmarks
        db.execSQL("CREATE table bookmarks (" +
                "_id integer primary key autoincrement, " +
                "title text null, " +
                "category text not null, " +
                "url text not null, " +
                "age_range text not null, " +
                "server_id integer, " +
                "iconpath text null " +
                ");");
        db.execSQL(BOOKMARK_APPS_TABLE_SQL);
        //create video category table
        db.execSQL(VIDEO_CATEGORIES_ASSIGNMENT_SQL);
        // Unlike bookmarks, video_categories and videos use a text _id as primary key, which
        // matches the text _id columns in the link tables.
        db.execSQL("CREATE table video_categories (" +
                "_id text primary key, " +
                "video_cat_name text null, " +
                "description text null, " +
                "video_category text null, " +
                "video_cat_icon_url text null, " +
                "server_id integer, " +
                "video_cat_icon_path text null " +
                ");");
        //create video table
        db.execSQL("CREATE table videos (" +
                "_id text primary key, " +
                "video_age_range text null, " +
                "video_title text null, " +
                "video_duration_seconds integer null, " +
                "server_id integer, " +
                "assigned_category integer null " +
                ");");
        db.execSQL(VIDEO_ASSIGNMENT_SQL);
        //insights
        db.execSQL("CREATE table insights (" +
                "_id integer primary key autoincrement, " +
                "eventTime long not null, " +
                "event text null " + "" +
                ");");

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a file at exactly version 3 gets the insights table and the server_id columns. From
        // version 3 this block and the next one both run, so the file ends at version 5. From
        // version 4 only the next block runs.
        if (oldVersion == 3) {
            //create insights table
            db.execSQL("CREATE table insights (" +
                    "_id integer primary key autoincrement, " +
                    "eventTime long not null, " +
                    "event text null " + "" +
                    ");");
            //add new column server_id to the bookmarks, videos, video_categories tables

            for (String tableName : ALTER_TABLE_NAMES)
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN server_id integer");
            // Called only after the ALTER loop, so the server_id columns already exist when
            // PreinstallLoader receives the database.
            PreinstallLoader.updateServerIds(db);
        }
        // Covers versions 3 and 4 alike. The column must be added before the parent update that
        // writes to it.
        if (oldVersion <= 4) {
            //add auth type column
            db.execSQL(ADD_AUTH_TYPE_SQL);
            //set existing parent profiles to pattern unlock type.
            db.execSQL(UPDATE_AUTH_TYPE_SQL);
        }
    }
}
