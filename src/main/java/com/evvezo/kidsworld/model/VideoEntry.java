/*
 * Holds one video's metadata parsed from server JSON and acts as its thumbnail source. The picture
 * is fetched from YouTube's still-image host and kept as yvid_<id>.png. loadThumbnail tries a
 * bundled asset, then the app's private file, and returns null when neither decodes. Entries are
 * equal when their video ids are equal, nulls included.
 */
package com.evvezo.kidsworld.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.listeners.ThumbnailSource;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Captures the meta-data about a single video.
 *
 */
public final class VideoEntry implements ThumbnailSource {

	public String videoId;
	public String category;
	public String title;
	public String ageRange;
	public int sortOrder;
	public int serverId;

	public VideoEntry() {
	}

	public VideoEntry(String id, String category, String title, String ageRange, int sortOrder, int serverId) {
		this.videoId = id;
		this.category = category;
		this.title = title;
		this.ageRange = ageRange;
		this.sortOrder = sortOrder;
		this.serverId = serverId;
	}

	/**
	 * Returns null if json is null or lacks id, category or server_id; title and age_range default
	 * to "" through optString, and sortOrder is never read, so it stays 0.
	 */
	public static VideoEntry fromJson(JSONObject json) {

		VideoEntry video = null;
		try {
			if (json != null && json.has("id") && json.has("category")
					&& json.has("server_id")) {

				video = new VideoEntry();
				video.videoId = json.getString("id");
				video.category = json.getString("category");
				video.title = json.optString("title");
				video.serverId = json.getInt("server_id");
                video.ageRange = json.optString("age_range");
			}

		} catch (JSONException e) {
			video = null;
			e.printStackTrace();
		}
		return video;
	}

	@Override
	public final String localFileName() {

		// e.g. id abc gives "yvid_abc.png", the same name loadThumbnail and isAvailableOffline
		// look up.
		return "yvid_" + this.videoId
				+ ".png";
	}

	@Override
	public final String thumbnailUrl() {

		// The remote image is a JPEG saved under the .png local name; BitmapFactory decodes by
		// content, not by file extension.
		return "http://i.ytimg.com/vi/" + this.videoId
				+ "/default.jpg";
	}

	public final Bitmap loadThumbnail(Context context) {

		String localFileName = this.localFileName();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		int iconSize = context.getResources().getDimensionPixelSize(
				R.dimen.video_icon_size);
		opts.outWidth = opts.outHeight = iconSize;
		Bitmap abm = null;

		try {
			InputStream in = context.getAssets().open("yvid_" + this.videoId + ".png");
			abm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// A null decode is not returned, so an unreadable asset falls through to the private
			// file.
			if (null != abm) {
				return abm;
			}
		} catch (IOException ioe1) {
		}

		try {
			InputStream in = context.openFileInput(localFileName);
			abm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (null != abm) {
				return abm;
			}
		} catch (IOException fnfe) {
		}

		// There is no default picture here, unlike VideoCategory, so callers must handle null.
		return null;
	}

	public final boolean isAvailableOffline(Context context) {

		boolean exists = false;
		try {
			// Unlike VideoCategory, the asset is looked up at the root of assets, with no folder
			// prefix.
			context.getAssets().open(this.localFileName()).close();
			exists = true;
		} catch (IOException e) {
			exists = context.getFileStreamPath(this.localFileName()).exists();
		}

		return exists;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean eq = false;
		if (obj instanceof VideoEntry) {
			VideoEntry ce = (VideoEntry) obj;
			// Null-aware comparison: two entries whose ids are both null are equal.
			if (ce.videoId == null ? this.videoId == null : ce.videoId.equals(this.videoId)) {
				eq = true;
			}
		}
		return eq;
	}
}
