package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.Bookmark;

import java.util.ArrayList;

/**
 * Bookmarks for the home screen; a tap opens the bookmark in KidBrowserWebview.
 */
final class HomeCellAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	Context context;
	ArrayList items;
	AppCategory category;

	HomeCellAdapter(Context context, ArrayList items, AppCategory category) {
		super();
		this.context = context;
		this.items = items;
		this.category = category;
	}

	private Bookmark getItemAt(int arg0) {
		return (Bookmark) items.get(arg0);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return getItemAt(arg0);
	}

	/**
	 * The position doubles as the id, so ids shift whenever items changes.
	 */
	@Override
	public final long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public final View getView(int arg0, View arg1, ViewGroup arg2) {
		// Recycled cells are reused; title and image are set on every call, so no stale content
		// remains.
		if (arg1 == null) {
			arg1 = ((Activity) context).getLayoutInflater().inflate(
					R.layout.home_cell, arg2, false);
		}

		TextView textView = (TextView) arg1.findViewById(R.id.bookmark_name);
		textView.setText(getItemAt(arg0).title);

		ImageView imageView = (ImageView) arg1
				.findViewById(R.id.bookmark_image);

		Drawable favicon = ((Bookmark) items.get(arg0)).loadDrawable(context);

		imageView.setImageDrawable(favicon);

		return arg1;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Only the URL is passed, under the key url.
		Bookmark bookmark = (Bookmark) items.get(arg2);
		Intent intent = new Intent(context, KidBrowserWebview.class);
		intent.putExtra("url", bookmark.url);
		context.startActivity(intent);
	}
}
