/*
 * Separate SQLite file "standalone_db" at version 1, holding a single recommendations table.
 * onUpgrade does nothing, so raising the version in the constructor would leave the existing table
 * unchanged.
 */
package com.evvezo.kidsworld.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StandaloneDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Only display_name, type, icon_url and category are required. The other columns accept null.
     */
    private static String RECOMMENDATIONS_TABLE_SQL = "CREATE table recommendations (" +
            "_id integer primary key autoincrement, " +
            "display_name text not null, " +
            "type text not null, " +
            "package_name text null, " +
            "icon_url text not null, " +
            "skills text null, " +
            "server_id integer, " +
            "rating integer, " +
            "age_range text null, " +
            "category text not null, " +
            "cost double, " +
            "url text null " +
            ");";


    public StandaloneDatabaseHelper(Context context) {
        // This version number is independent of AppsDatabaseHelper's, because each helper manages
        // its own file.
        super(context, "standalone_db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        //create recommended apps table
        db.execSQL(RECOMMENDATIONS_TABLE_SQL);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
