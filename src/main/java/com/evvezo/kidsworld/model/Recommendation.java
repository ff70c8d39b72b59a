package com.evvezo.kidsworld.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evvezo.kidsworld.listeners.ThumbnailSource;

import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommendation implements ThumbnailSource {
    private final static String TAG = Recommendation.class.getSimpleName();
    String displayName, packageName, url;
    RecommendationType type;
    String skills;
    String iconUrl;
    int id;
    int serverId;
    String ageRange;
    int rating;
    AppCategory category;
    double cost;

    private Recommendation(String name, RecommendationType type, String url,
                           String packageName, String iconUrl, String skills,
                           int serverId, int rating, String ageRange, AppCategory category,
                           double cost) {
        super();
        this.displayName = name;
        this.type = type;
        this.packageName = packageName;
        this.url = url;
        this.iconUrl = iconUrl;
        this.skills = skills;
        this.serverId = serverId;
        this.rating = rating;
        this.ageRange = ageRange;
        this.category = category;
        this.cost = cost;
    }

    /**
     * Returns null when json is null, lacks display_name, type or server_id, has a missing or
     * empty category, is not of type app, or raises a JSONException.
     */
    public static Recommendation fromJson(JSONObject json) {

        Recommendation rec = null;

        try {
            if (json != null && json.has("display_name") && json.has("type")
                    && json.has("server_id")
                    && !TextUtils.isEmpty(json.optString("category"))) {

                // valueOf throws IllegalArgumentException for an unknown type name, and the
                // JSONException handler does not catch it.
                RecommendationType type = RecommendationType.valueOf(json.getString("type"));

                if (type != RecommendationType.app) {
                    return null;
                }

                String displayName = json.getString("display_name");
                // Optional fields default to an empty string when absent, and rating to 0; skills
                // and cost are required, and a missing one throws JSONException.
                String packageName = json.optString("package_name");
                String url = json.optString("url");
                String iconUrl = json.optString("icon_url");
                String skills = json.getString("skills");

                int serverId = json.getInt("server_id");
                AppCategory category = AppCategory.valueOf(json.getString("category"));
                int rating = json.optInt("rating");
                String age = json.optString("age_range");
                double cost = json.getDouble("cost");

                rec = new Recommendation(displayName, type, url, packageName, iconUrl,
                        skills, serverId, rating, age, category, cost);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rec;
    }

    /**
     * For id 12 this gives rec_12, with no extension.
     */
    private static String iconFileName(int id) {
        return "rec_" + String.valueOf(id);
    }

    /**
     * Looks only in internal storage and throws FileNotFoundException when that file is absent;
     * otherwise it returns the file's path.
     */
    public static String getIconPath(Context context, int recommendationID) throws FileNotFoundException {
        String icon = iconFileName(recommendationID);
        if (icon == null || !context.getFileStreamPath(icon).exists()) {
            throw new FileNotFoundException("No icon for recommendation");
        } else {
            return context.getFileStreamPath(icon).getPath();
        }
    }

    /**
     * Returns the remote icon URL, empty when the JSON had none.
     */
    public final String thumbnailUrl() {
        return iconUrl;
    }

    /**
     * Checks rec_ plus this instance's id, which is 0 unless fromCursor set it.
     */
    public final boolean hasIcon(Context context) {
        return context.getFileStreamPath(iconFileName(id)).exists();
    }

    public final String localFileName() {
        return iconFileName(id);
    }

    public final int getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final RecommendationType getType() {
        return type;
    }

    // db serialization helper
    public final ContentValues toContentValues() {

        // Leaves out id; fromCursor reads these same columns back, plus _id.
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        values.put("type", type.toString());
        values.put("package_name", packageName);
        values.put("url", url);
        values.put("icon_url", iconUrl);
        values.put("server_id", serverId);
        values.put("age_range", ageRange);
        values.put("rating", rating);
        values.put("skills", skills);
        values.put("category", category.toString());
        values.put("cost", cost);

        return values;
    }

    public final Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        switch (type) {
            case app:
                intent.setData(Uri.parse("market://details?id=" + packageName));
                break;

            case link:
                intent.setData(Uri.parse(url));
                break;
        }

        return intent;
    }

    /**
     * Reads from the cursor's current position to its end. A null cursor yields an empty map, and
     * a repeated _id keeps the last row read.
     */
    public static HashMap fromCursor(Cursor c) {
        HashMap recommendations = new HashMap();

        while (c != null && c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            String displayName = c
                    .getString(c
                            .getColumnIndex("display_name"));
            // Both enum columns need exact names as toContentValues writes them; anything else
            // throws IllegalArgumentException.
            RecommendationType type = RecommendationType.valueOf(c.getString(c
                    .getColumnIndex("type")));
            String packageName = c.getString(c
                    .getColumnIndex("package_name"));
            String url = c.getString(c
                    .getColumnIndex("url"));
            String iconUrl = c.getString(c
                    .getColumnIndex("icon_url"));
            String skills = c.getString(c
                    .getColumnIndex("skills"));

            int serverId = c.getInt(c
                    .getColumnIndex("server_id"));
            int rating = c.getInt(c
                    .getColumnIndex("rating"));
            String ageRange = c
                    .getString(c
                            .getColumnIndex("age_range"));
            AppCategory category = AppCategory.valueOf(c
                    .getString(c
                            .getColumnIndex("category")));
            double cost = c.getDouble(c
                    .getColumnIndex("cost"));

            Recommendation rec = new Recommendation(displayName, type, url, packageName,
                    iconUrl, skills, serverId, rating, ageRange, category, cost);
            // id is assigned after construction because the constructor takes no id.
            rec.id = id;

            recommendations.put(rec.id, rec);

        }

        return recommendations;
    }

    public final int getServerId() {
        return serverId;
    }

    public final String getSkills() {
        return skills;
    }

    public final int getRating() {
        return rating;
    }

    public final String getAgeRange() {
        return ageRange;
    }

    public final AppCategory getCategory() {
        return category;
    }

    public final double getCost() {
        return cost;
    }

    public String toString() {
        // Id and name are joined with no separator, so id 12 and name Chess give 12Chess: followed
        // by the package name.
        return String.valueOf(id) + displayName + ":" + packageName;
    }
}
