package com.evvezo.kidsworld.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.listeners.ThumbnailSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a video category.
 * 
 * 
 */
public final class VideoCategory implements ThumbnailSource {

	/**
	 * Drives both localFileName and equals; e.g. id 7 gives "videocat_7.png".
	 */
	public String id;
	public String name;
	public String iconPath;
	public String description;
	public AppCategory category;
	/**
	 * Returned by thumbnailUrl as the source the icon is downloaded from.
	 */
	public String iconUrl;
	public int serverId;

	@Override
	public final String localFileName() {
		return "videocat_" + this.id + ".png";
	}

	public VideoCategory() {

	}

	public VideoCategory(String id, String name, String iconPath,
			String description, AppCategory category, String iconUrl,
			int serverId) {

		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.category = category;
		this.iconUrl = iconUrl;
		this.serverId = serverId;
	}

	/**
	 * Returns null when json is null, lacks name, id or server_id, or a field is malformed. An
	 * unknown category value makes AppCategory.valueOf throw IllegalArgumentException, which
	 * propagates to the caller.
	 */
	public final static VideoCategory fromJson(JSONObject json) {

		VideoCategory videoCategory = null;
		try {
			if (json != null && json.has("name") && json.has("id")
					&& json.has("server_id")) {

				videoCategory = new VideoCategory();
				videoCategory.name = json.getString("name");
				videoCategory.id = json.getString("id");
				// desc, icon_url and iconpath are optional; optString gives "" when they are
				// absent.
				videoCategory.description = json.optString("desc");
				videoCategory.category = AppCategory.valueOf(json
						.getString("category"));
				videoCategory.serverId = json.getInt("server_id");
				videoCategory.iconUrl = json.optString("icon_url");
				videoCategory.iconPath = json.optString("iconpath");
			}

		} catch (JSONException e) {
			videoCategory = null;
			e.printStackTrace();
		}
		return videoCategory;
	}

	@Override
	public final String thumbnailUrl() {
		return this.iconUrl;
	}

	public final boolean isAvailableOffline(Context context) {

		boolean exists = false;
		try {
			// Opening and closing the asset only tests that it exists; on failure the private
			// files directory is checked instead.
			context.getAssets().open("videocat/" + this.localFileName()).close();
			exists = true;
		} catch (IOException e) {
			exists = context.getFileStreamPath(this.localFileName()).exists();
		}
		return exists;
	}

	public final Bitmap loadThumbnail(Context context) {

		FileInputStream fis = null;
		String localFileName = this.localFileName();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		int iconSize = context.getResources().getDimensionPixelSize(
				R.dimen.video_icon_size);
		opts.outWidth = opts.outHeight = iconSize;
		Bitmap abm = null;

		if (null != localFileName) {
			try {

				// A missing asset throws IOException and falls through to the private file.
				InputStream in = context.getAssets().open("videocat/" + localFileName);
				abm = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				return abm;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// Any exception here, a missing file included, moves on to the default picture.
		try {
			fis = context.openFileInput(localFileName);
			abm = BitmapFactory.decodeStream(fis, null, opts);
			fis.close();
			if (null != abm) {
				return abm;
			}
		} catch (Exception ioe) {
		}

		// creativity and entertainment get their own defaults; education and any other or null
		// category get default_edu.
		if (this.category == AppCategory.creativity) {
			abm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_cre, opts);
		} else if (this.category == AppCategory.entertainment) {
			abm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_ent, opts);
		} else {
			abm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_edu, opts);
		}

		return abm;
	}

	/**
	 * Compares ids only, so the receiver's id must be non-null.
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean eq = false;
		if (obj instanceof VideoCategory) {
			VideoCategory ce = (VideoCategory) obj;
			eq = this.id.equals(ce.id);
		}
		return eq;
	}
}
