/*
 * Reads one row from the profiles table by profile_number and turns it into a ChildProfile or a
 * ParentProfile, depending on its isParent column. Each call opens its own AppsDatabaseHelper,
 * reads the row and closes the cursor and database before returning, so the caller gets an object
 * with no open database resources. When no row matches, the result is null.
 */
package com.evvezo.kidsworld.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;

public final class ProfileLoader {

    /**
     * profile_number is the table's primary key, so the loop sees at most one row. With no match,
     * profile keeps its initial null.
     */
    public static Profile loadProfile(final Context context, final int profileId) {
        AppsDatabaseHelper databaseHelper = new AppsDatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        // A null column list returns every column, which the getColumnIndex lookups below depend
        // on.
        Cursor cursor = database.query("profiles", null, "profile_number = " +
                profileId, null, null, null, null);
        Profile profile = null;
        while (cursor != null && cursor.moveToNext()) {
            int isParent = cursor.getInt(cursor.getColumnIndex("isParent"));
            String nickname = cursor.getString(cursor.getColumnIndex("name"));
            String eddypaddyId = cursor.getString(cursor.getColumnIndex("eddypaddy_id"));
            String avatarPath = cursor.getString(cursor.getColumnIndex("avatar_path"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String passwordHash = cursor.getString(cursor.getColumnIndex("password_hash"));
            String birthday = cursor.getString(cursor.getColumnIndex("dob"));
            String sex = cursor.getString(cursor.getColumnIndex("gender"));
            // Only "M" or "m" gives true. A null gender or any other text gives false.
            boolean isMale = sex != null && sex.equalsIgnoreCase("M");
            int maxEduTime = cursor.getInt(cursor.getColumnIndex("max_edu_time"));
            int maxCrTime = cursor.getInt(cursor.getColumnIndex("max_cr_time"));
            int maxEnTime = cursor.getInt(cursor.getColumnIndex("max_en_time"));
            int remEduTime = cursor.getInt(cursor.getColumnIndex("rem_edu_time"));
            int remCrTime = cursor.getInt(cursor.getColumnIndex("rem_cr_time"));
            int remEnTime = cursor.getInt(cursor.getColumnIndex("rem_en_time"));
            int timeRange = cursor.getInt(cursor.getColumnIndex("timerange"));
            int profileNumber = cursor.getInt(cursor.getColumnIndex("profile_number"));
            int lastPlayed = cursor.getInt(cursor.getColumnIndex("last_played_date"));
            long clientUpdate = cursor.getLong(cursor.getColumnIndex("last_client_update"));
            int serverProfileId = cursor.getInt(cursor.getColumnIndex("server_profile_id"));

            // isParent 0 builds a child. Any other stored value, for example 1, takes the parent
            // branch.
            if (isParent == 0) {
                ChildProfile childProfile = new ChildProfile(profileNumber, nickname, avatarPath, birthday, isMale, maxEduTime, maxCrTime, maxEnTime, timeRange);
                profile = childProfile;

                // The remaining times, last played day, sync time and server id are not
                // constructor arguments, so they are applied through setters after construction.
                childProfile.setRemEduTime(remEduTime);
                childProfile.setRemCrTime(remCrTime);
                childProfile.setRemEnTime(remEnTime);
                childProfile.setLastPlayedDay(lastPlayed);
                childProfile.setLastClientUpdate(clientUpdate);
                childProfile.setServerProfileId(serverProfileId);
            } else {
                // Only parent rows hold a lock type (child rows made since version 5 leave auth_type
                // null), as in DataStore.loadProfiles; the text must match a LockType constant name.
                LockType lockType = LockType.valueOf(cursor.getString(cursor.getColumnIndex("auth_type")));
                // Only parents receive eddypaddy_id, password_hash and email. The time limits read
                // above go unused in this branch.
                profile = new ParentProfile(profileNumber, eddypaddyId, nickname, avatarPath, passwordHash, email, lockType, isMale);
            }

        }

        // Both are closed before returning, because the helper is created fresh for each call and
        // nothing else holds it.
        cursor.close();
        database.close();
        return profile;
    }
}
