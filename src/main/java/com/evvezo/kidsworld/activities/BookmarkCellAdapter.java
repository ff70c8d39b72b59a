/*
 * Backs a list of one category's bookmarks for one profile and marks the ones already linked to
 * that profile. The constructor reads the category's bookmarks from DataStore and records the ids
 * of the caller's bookmarks as the selected set. getView draws a selected or unselected ring from
 * that set. Each click writes the link change to DataStore, updates the set and asks for a redraw,
 * so the set and the stored links change together.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.Bookmark;

import java.util.ArrayList;

final class BookmarkCellAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	final BookmarkEditingActivity editingActivity;
	Context context;
	AppCategory category;
	ArrayList categoryApps;
	ArrayList bookmarks;

	/**
	 * Integer bookmark ids that are currently linked to the profile. Membership is tested with
	 * equals, so matching goes by id value, not by Bookmark instance.
	 */
	ArrayList selectedIds;

	public BookmarkCellAdapter(BookmarkEditingActivity editingActivity,
			Activity activity, AppCategory category, ArrayList bookmarks) {
		super();
		this.editingActivity = editingActivity;
		context = activity;
		this.category = category;
		categoryApps = loadApps(category);
		selectedIds = new ArrayList();
		this.bookmarks = new ArrayList();

		// Keeps only entries whose own category field equals the requested one. Any entry the
		// store returns with a different category is left out of the list.
		for (Object o : categoryApps) {
			Bookmark bookmark = (Bookmark) o;
			if (bookmark.category == category) {
				this.bookmarks.add(bookmark);
			}
		}

		// Null entries in the caller's list are skipped, and only ids are kept. A bookmark passed
		// in that is not in this category adds an id that no row will ever match.
		for (Object oo : bookmarks) {
			Bookmark bookmark = (Bookmark) oo;
			if (bookmark != null) {

				selectedIds.add(bookmark.id);
			}
		}
	}

	private Bookmark getItemAt(int position) {
		return (Bookmark) bookmarks.get(position);
	}

	/**
	 * Walks the SparseArray by index. keyAt(i) gives the key and get(key) gives the value, so the
	 * list follows the array's ascending key order.
	 */
	private static ArrayList loadApps(AppCategory category) {
		SparseArray applications = DataStore.getInstance()
				.getBookmarksByCategory(category);

		ArrayList apps = new ArrayList();
		for (int i = 0; i < applications.size(); i++) {
			int key = applications.keyAt(i);
			apps.add(applications.get(key));
		}

		return apps;
	}

	@Override
	public final int getCount() {
		return bookmarks.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0. onItemClick relies on position and ignores rowId.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Bookmark bookmark = getItemAt(position);
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.bookmark_cell, parent, false);
		}

		// Decides which ring is drawn: the selected ring for linked bookmarks and the unselected
		// ring for the rest.
		boolean isSelected = selectedIds.contains(bookmark.id);

		TextView appInfo = (TextView) convertView.findViewById(R.id.appInfo);
		LayerDrawable layers;
		int icon;

		int textColor;
		layers = (LayerDrawable) context.getResources().getDrawable(
				R.drawable.browser_cell);
		// Only the three child categories change the ring with selection. Any other category uses
		// the add-sign icon and a fixed color, whether or not the bookmark is selected.
		switch (category) {
		case education:
			if (isSelected) {
				icon = R.drawable.kb_edu_sel_ring;
			} else {
				icon = R.drawable.kb_edu_unsel_ring;
			}

			textColor = R.color.education_background;
			break;

		case creativity:
			if (isSelected) {
				icon = R.drawable.kb_cre_sel_ring;
			} else {
				icon = R.drawable.kb_cre_unsel_ring;
			}

			textColor = R.color.creativity_background;
			break;

		case entertainment:
			if (isSelected) {
				icon = R.drawable.kb_ent_sel_ring;
			} else {
				icon = R.drawable.kb_ent_unsel_ring;
			}

			textColor = R.color.entertainment_background;
			break;

		default:
			textColor = R.color.eddypaddyblue;
			icon = R.drawable.add_sign_icon;
		}
		Resources res = context.getResources();
		layers.setDrawableByLayerId(R.id.app_cell_border,
				res.getDrawable(icon));
		layers.setDrawableByLayerId(R.id.app_cell_icon,
				bookmark.loadDrawable(context));
		String label;
		// Untitled bookmarks show their URL as the label instead.
		if (bookmark.title != null) {
			label = bookmark.title;
		} else {
			label = bookmark.url;
		}
		appInfo.setText(label);
		appInfo.setTextColor(context.getResources().getColor(textColor));
		ImageView imageView = (ImageView) convertView.findViewById(R.id.app_icon);

		imageView.setBackgroundDrawable(layers);
		convertView.setTag(category);
		return convertView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Bookmark bookmark = getItemAt(position);
		Integer id = bookmark.id;

		// Toggles the link. If selected, the link is deleted in the store for the current profile;
		// otherwise it is inserted. The store is written before the in-memory set changes.
		if (selectedIds.contains(id)) {
			DataStore.getInstance().deleteBookmarkApp(
					editingActivity.getProfileId(), id);
			// id is typed Integer, so this calls remove(Object) and removes the id by value. An
			// int would call remove(int) and remove by index instead.
			selectedIds.remove(id);
		} else {
			DataStore.getInstance().insertBookmarkApp(
					editingActivity.getProfileId(), id);
			selectedIds.add(id);
		}

		// Makes the list call getView again, so the clicked cell's ring reflects the new
		// selection.
		notifyDataSetChanged();

	}
}
