/*
 * Holds a saved web bookmark and finds its thumbnail image. fromJson builds one from server data.
 * localFileName gives the file name that isAvailable and loadDrawable look for, first under
 * bookmarks/ in the app assets and then in the app's private files directory. When neither file
 * exists, loadDrawable falls back to a built-in default drawable chosen by category.
 */
package com.evvezo.kidsworld.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.listeners.ThumbnailSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Bookmark implements ThumbnailSource {
    public int id;
    public String url;
    public String iconPath;
    public AppCategory category;
    public String title;
    public String ageRange;
    public int serverId;

    public Bookmark() {
    }

    public Bookmark(Integer id, String url, String iconPath, AppCategory category, String title,
                    String ageRange, int serverId) {
        this.id = id;
        this.url = url;
        this.iconPath = iconPath;
        this.category = category;
        this.title = title;
        this.ageRange = ageRange;
        this.serverId = serverId;
    }

    public Bookmark(String url, AppCategory category, String title) {
        this.url = url;
        this.iconPath = null;
        this.category = category;
        this.title = title;
        this.ageRange = "";
        this.serverId = 0;
    }

    /**
     * Returns null when json is null, lacks any of url, category, title, age_range or server_id,
     * or a JSONException occurs; id is left at 0 and iconPath stays null without iconpath.
     */
    public static Bookmark fromJson(JSONObject json) {
        Bookmark bookmark = null;
        try {
            if (json != null && json.has("url") && json.has("category") && json.has("title")
                    && json.has("age_range") && json.has("server_id")) {
                bookmark = new Bookmark();
                bookmark.url = json.getString("url");
                // valueOf needs the exact lower-case enum name, unlike Parsers.parseCategory, and
                // throws IllegalArgumentException for anything else.
                bookmark.category = AppCategory.valueOf(json.getString("category"));
                bookmark.title = json.getString("title");
                bookmark.ageRange = json.getString("age_range");
                bookmark.serverId = json.getInt("server_id");
                if (json.has("iconpath")) {
                    bookmark.iconPath = json.getString("iconpath");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bookmark = null;
        }

        return bookmark;
    }

    /**
     * Equality uses only the local id, so two bookmarks from fromJson, both with id 0, compare
     * equal.
     */
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj instanceof  Bookmark) {
            res = this.id == ((Bookmark)obj).id;
        }
        return res;
    }

    public String thumbnailUrl() {
        // Without an icon path the site's favicon is used, built by appending /favicon.ico to url.
        return (iconPath == null) ? url + "/favicon.ico" : iconPath;
    }

    public boolean isAvailable(Context context) {
        boolean res = false;
        try {
            // Opening and closing the asset proves it exists; the exception is what sends the
            // check on to internal storage.
            context.getAssets().open("bookmarks/" + localFileName()).close();
            res = true;

        } catch (Exception e) {
            e.printStackTrace();
            File internalBookmark = context.getFileStreamPath(localFileName());

            if (internalBookmark.exists()) {
                res = true;
            }
        }
        return res;
    }

    public Drawable loadDrawable(Context context) {
        Drawable image = null;
        String resPath = localFileName();
        try {
            InputStream is = context.getAssets().open("bookmarks/" + resPath);
            image = new BitmapDrawable(context.getResources(), is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();

            // Falls back to the internal copy, then to a category default. Only creativity and
            // entertainment have their own default; education, parent and tbd all get default_edu.
            if (resPath != null && context.getFileStreamPath(resPath).exists()) {
                image = new BitmapDrawable(context.getResources(), context
                        .getFileStreamPath(resPath).getAbsolutePath());

            } else if (category == AppCategory.creativity) {
                image = context.getResources().getDrawable(R.drawable.default_cre);

            } else if (category == AppCategory.entertainment) {
                image = context.getResources().getDrawable(R.drawable.default_ent);

            } else {
                image = context.getResources().getDrawable(R.drawable.default_edu);
            }
        }
        return image;
    }

    @Override
    public String localFileName() {
        // For id 7 this is b_7.png, the same name in assets and internal storage.
        return "b_" + id + ".png";
    }
}
