/*
 * Grid adapter for the videos of one category and subcategory, limited to those the given profile
 * may watch. The constructor keeps only entries whose videoId is in the profile's allowed ids from
 * DataStore. getView labels each cell with a formatted duration and the title, and shows a
 * thumbnail composed with a category selector, cached by videoId. A click opens
 * VideoPlayerActivity with the video id and both categories.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.VideoEntry;
import com.evvezo.kidsworld.common.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

final class VideoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	Context context;
    AppCategory category;
    String subcategory;
	ArrayList videos;
    ArrayList allowedIds;
	private android.support.v4.util.LruCache thumbnailCache;

	VideoGridAdapter(final Context context, final ArrayList videos, final AppCategory category,
                     final String subcategory, final int userId) {
        this.context = context;
        this.category = category;
        this.subcategory = subcategory;
        // LruCache's default sizeOf counts each entry as 1, so the limit is a number of cached
        // drawables. Example: a 64 MB heap limit gives 65536 kB, divided by 5 gives 13107 entries.
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory()/1024);
        thumbnailCache = new android.support.v4.util.LruCache(maxMemoryKb/5);

        final DataStore db = DataStore.getInstance();
        allowedIds = db.getVideoIdsForProfile(userId);

        // filter the videos array based on the allowed ids
        this.videos = new ArrayList();
        for (VideoEntry video : (ArrayList<VideoEntry>) videos) {
            if (allowedIds.contains(video.videoId)) {
                this.videos.add(video);
            }
        }

	}

    private LayerDrawable getCachedThumbnail(final String key) {
        return (LayerDrawable) thumbnailCache.get(key);
    }

	private VideoEntry getVideo(final int position) {
		return (VideoEntry) videos.get(position);
	}

	public final int getCount() {
		return videos.size();
	}

	public final Object getItem(final int position) {
		return getVideo(position);
	}

	public final long getItemId(final int position) {
		return position;
	}


	public final View getView(final int position, View cell, final ViewGroup parent) {
        final VideoEntry video = getVideo(position);
		if (cell == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			cell = inflater.inflate(R.layout.video_icon_cell, parent, false);
		}
		
		TextView appLabel = (TextView)cell.findViewById(R.id.bookmark_name);
        final String title = video.title;
        // sortOrder is read as a duration in seconds; ThumbnailLoadTask stores fetched durations
        // through DataStore.updateVideo.
        int duration = video.sortOrder;

        String durationString = "";
        if (duration > 0) {
            // Example: 125 s becomes 125000 ms, which is 2 minutes, and 125 minus 120 leaves 5
            // seconds, so the text is "(2:05) ". Zero or negative durations leave the text empty.
            final long durationAsMilliseconds = duration*1000;

            durationString = String.format("(%d:%02d) ",
                    TimeUnit.MILLISECONDS.toMinutes(durationAsMilliseconds),
                    TimeUnit.MILLISECONDS.toSeconds(durationAsMilliseconds) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationAsMilliseconds)));
        }

        // The duration text already ends with a space, so a timed label has two spaces before the
        // title. An untimed label starts with one space.
        appLabel.setText(String.format("%s %s", durationString, title));
        appLabel.setTypeface(AppUtils.loadNillandFont(context));

        int selectorId;
        int defaultColor;

		ImageView appIcon = (ImageView)cell.findViewById(R.id.bookmark_image);

        switch (category) {
            case education:
                selectorId = R.drawable.vid_edu_selector;
                defaultColor = context.getResources().getColor(R.color.vid_edu_grid_color);
                break;
            case entertainment:
                selectorId = R.drawable.vid_ent_selector;
                defaultColor = context.getResources().getColor(R.color.vid_ent_grid_color);
                break;
            default:
                selectorId = R.drawable.vid_cre_selector;
                defaultColor = context.getResources().getColor(R.color.vid_cre_grid_color);
                break;
        }

        appLabel.setTextColor(defaultColor);
        // Cached per videoId, so scrolling back to a cell reuses its composed drawable instead of
        // decoding the thumbnail again. A changed thumbnail file is therefore not picked up while
        // its entry stays cached.
        LayerDrawable cachedImage = getCachedThumbnail(video.videoId);
        if (null == cachedImage) {
            final Drawable selector = context.getResources().getDrawable(selectorId);
            final Drawable imageDrawable = new BitmapDrawable(context.getResources(),
                    ((VideoEntry) videos.get(position)).loadThumbnail(context));
            cachedImage = new LayerDrawable(new Drawable[] {imageDrawable, selector});
            String key = video.videoId;
            // Only stores the drawable when no entry exists yet, so an entry already in the cache
            // is never replaced.
            if (null == getCachedThumbnail(key)) {
                thumbnailCache.put(key, cachedImage);
            }
        }

		appIcon.setImageDrawable(cachedImage);
		
		return cell;
		
	}


	/**
	 * Extras: url carries the videoId, appcategory the enum name, and video_subcategory the
	 * subcategory passed to the constructor.
	 */
	public void onItemClick(final AdapterView parent, final View view,
                            final int position, final long id) {
        VideoEntry video = (VideoEntry) videos.get(position);
        Intent videoPlayerActivity = new Intent(context, VideoPlayerActivity.class);
        videoPlayerActivity.putExtra("url", video.videoId);
        videoPlayerActivity.putExtra("appcategory", category.toString());
        videoPlayerActivity.putExtra("video_subcategory", subcategory);
        context.startActivity(videoPlayerActivity);
	}
	
	
}
