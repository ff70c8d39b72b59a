/*
 * Shows bookmarks as cells with a title and an image from loadDrawable. A click opens the
 * bookmark's URL in KidBrowserWebview under the extra key "url". Rows are read straight from the
 * list passed in, by position. The category passed in is stored but not read by the code here.
 */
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

	private Bookmark getItemAt(int position) {
		return (Bookmark) items.get(position);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position serves as the row id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The context is cast to Activity for inflating, so it must be an Activity. The same
			// context starts the browser in onItemClick.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.home_cell, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.bookmark_name);
		textView.setText(getItemAt(position).title);

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.bookmark_image);

		// The image is loaded on each getView call rather than cached by the adapter.
		Drawable favicon = ((Bookmark) items.get(position)).loadDrawable(context);

		imageView.setImageDrawable(favicon);

		return convertView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The target activity receives only the URL, read from the "url" extra.
		Bookmark bookmark = (Bookmark) items.get(position);
		Intent intent = new Intent(context, KidBrowserWebview.class);
		intent.putExtra("url", bookmark.url);
		context.startActivity(intent);
	}
}
