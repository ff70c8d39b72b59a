/*
 * Models one downloadable item and converts it between three forms: a JSON object read by
 * fromJson, a database row read by the Cursor constructor, and the ContentValues written by
 * toContentValues. The Cursor and ContentValues paths are paired. Each column is written as an
 * enum name or as "true"/"false" text, and the constructor parses that text back. Identity rests
 * on packageName in equals and hashCode, while compareTo orders by name, so sorting and set
 * membership use different fields.
 */
package com.evvezo.kidsworld.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an app download item as stored in the database.
 */
public final class AppDownload implements Comparable {
    public static final Integer NO_ID = -1;

    public MimeType mimeType;
    public String name;
    public AppCategory category;
    public boolean doNotTrackTime;

    public String packageName;
    public String ageRange;

    public DownloadStatus status;
    public long downloadId;
    public String localFilePath;
    public int transactionId;

    /**
     * Defaults give an installed creativity application with empty strings; downloadId and
     * transactionId stay 0 and localFilePath stays null.
     */
    public AppDownload() {
        this.mimeType = MimeType.application;
        this.category = AppCategory.creativity;
        this.name = "";
        this.doNotTrackTime = false;
        this.packageName = "";
        this.status = DownloadStatus.installed;
        this.ageRange = "";
    }

    public AppDownload(Cursor c) {
        String mimeTypeStr = c.getString(c
                .getColumnIndex("mime_type"));

        // Matches the enum names that toContentValues writes, not the MIME strings
        // Parsers.parseMimeType accepts; any other value becomes application.
        if (mimeTypeStr.equalsIgnoreCase("text")) {
            this.mimeType = MimeType.text;
        } else if (mimeTypeStr.equalsIgnoreCase("audio")) {
            this.mimeType = MimeType.audio;
        } else if (mimeTypeStr.equalsIgnoreCase("video")) {
            this.mimeType = MimeType.video;
        } else {
            this.mimeType = MimeType.application;
        }

        this.category = Parsers.parseCategory(c.getString(c
                .getColumnIndex("category")));
        this.name = c.getString(c.getColumnIndex("name"));
        this.doNotTrackTime = Parsers.parseBoolean(c.getString(c
                .getColumnIndex("donotracktime")));
        this.packageName = c.getString(c
                .getColumnIndex("package_name"));
        this.ageRange = c.getString(c.getColumnIndex("age_range"));
        // valueOf needs an exact DownloadStatus name and throws IllegalArgumentException
        // otherwise.
        this.status = DownloadStatus.valueOf(c.getString(c
                .getColumnIndex("status")));
        this.downloadId = c.getLong(c
                .getColumnIndex("download_id"));
        this.localFilePath = c
                .getString(c.getColumnIndex("local_file_path"));
        this.transactionId = c.getInt(c
                .getColumnIndex("transaction_id"));
    }

    /**
     * Returns null unless category, name and package_name are all present, and also returns null
     * when a JSONException occurs. The other keys are optional and default to application, an
     * empty age range, doNotTrackTime false and transaction 0. Values read with a String cast must
     * be JSON strings.
     */
    public static AppDownload fromJson(JSONObject json) {
        AppDownload res = null;
        try {
            if (json.has("category") && json.has("name") && json.has("package_name")) {
                res = new AppDownload();
                res.mimeType = json.has("mime_type") ? Parsers
                        .parseMimeType((String) json.get("mime_type")) : MimeType.application;
                res.category = Parsers.parseCategory((String) json.get("category"));
                res.name = (String) json.get("name");
                if (json.has("donotracktime")) {
                    res.doNotTrackTime = Parsers.parseBoolean((String) json.get("donotracktime"));
                }
                res.packageName = (String) json.get("package_name");
                res.ageRange = json.has("age_range") ? (String) json.get("age_range") : "";
                // Items built from JSON always start as installed.
                res.status = DownloadStatus.installed;
                res.transactionId = json.has("transaction_id") ? json.getInt("transaction_id") : 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    // db serialization helper
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put("mime_type", this.mimeType.toString());
        v.put("name", this.name);
        v.put("category", this.category.toString());
        // Written as text so that Parsers.parseBoolean can read it back in the Cursor constructor.
        v.put("donotracktime",
                this.doNotTrackTime ? "true" : "false");
        v.put("package_name", this.packageName);
        v.put("age_range", this.ageRange);
        v.put("status", this.status.toString());
        v.put("download_id", this.downloadId);
        v.put("local_file_path",
                this.localFilePath);
        v.put("transaction_id", this.transactionId);

        return v;
    }

    /**
     * Orders by name with the case-sensitive String.compareTo; a null argument returns 1, so null
     * sorts first, and a non-AppDownload argument throws ClassCastException.
     */
    public int compareTo(Object that) {
        if (that != null)
            return this.name.compareTo(((AppDownload) that).name);
        else
            return 1;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AppDownload))
            return false;
        AppDownload obj = (AppDownload) o;
        return packageName.equals(obj.packageName);
    }

    /**
     * Hashes only packageName, matching equals; with packageName hash h the result is 31*h + h =
     * 32*h, and a null packageName gives 0.
     */
    public int hashCode() {
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Name: " + name + ", Package: " + packageName + ", mime: " + mimeType + ", apptype: "
                + category + ", doNotTrackTime: " + doNotTrackTime + ", age_range: " + ageRange;

    }
}
