/*
 * Grid adapter for video categories. Each cell shows a category's name and thumbnail, styled by
 * the parent AppCategory. Clicking a cell passes that category's id to the
 * CategorySelectionListener.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.content.Context;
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
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.VideoCategory;
import com.evvezo.kidsworld.common.AppUtils;

import java.util.ArrayList;

final class VideoCategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	ArrayList categories;
	Context context;
    AppCategory category;
	CategorySelectionListener listener;

	/**
	 * The list is kept by reference, not copied, so changes to it show up on the next layout pass.
	 * The context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	VideoCategoryAdapter(final Context context, final ArrayList videoCategories,
                         final AppCategory category, final CategorySelectionListener listener) {
        this.context = context;
        categories = videoCategories;
        this.category = category;
        this.listener = listener;
	}

	private VideoCategory getCategory(final int position) {
		return (VideoCategory) categories.get(position);
	}

	public final int getCount() {
		return categories.size();
	}

	public final Object getItem(final int position) {
		return getCategory(position);
	}

	public final long getItemId(final int position) {
		return position;
	}


	/**
	 * Recycled cells are reused without inflating. Every field is reset on each call, so a reused
	 * cell never keeps an earlier category's label or image.
	 */
	public final View getView(final int position, View cell, final ViewGroup parent) {
		if (cell == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			cell = inflater.inflate(R.layout.video_icon_cell, parent, false);
		}
		
		TextView appLabel = (TextView)cell.findViewById(R.id.bookmark_name);
        appLabel.setTypeface(AppUtils.loadNillandFont(context));
        appLabel.setText(getCategory(position).name);
        int defaultColor;
        // education and entertainment each get their own color. Every other AppCategory value
        // falls to the default creative color, and the selector switch below follows the same
        // three-way split.
        switch (category) {
            case education:
                defaultColor = context.getResources().getColor(R.color.vid_edu_grid_color);
                break;
            case entertainment:
                defaultColor = context.getResources().getColor(R.color.vid_ent_grid_color);
                break;
            default:
                defaultColor = context.getResources().getColor(R.color.vid_cre_grid_color);
                break;
        }
        appLabel.setTextColor(defaultColor);

        ImageView appIcon = (ImageView)cell.findViewById(R.id.bookmark_image);
        int selectorId;
        switch (category) {
            case education:
                selectorId = R.drawable.vid_cat_edu_selector;
                break;
            case entertainment:
                selectorId = R.drawable.vid_cat_ent_selector;
                break;
            default:
                selectorId = R.drawable.vid_cat_cre_selector;
                break;
        }
        // The selector is layered over the thumbnail, so its pressed and focused states draw on
        // top of the image. A fresh drawable is loaded for each call, so cells share no state.
        final Drawable selector = context.getResources().getDrawable(
                selectorId
        );
        final Drawable imageDrawable = new BitmapDrawable(context.getResources(),
                    ((VideoCategory) categories.get(position)).loadThumbnail(context));
        final Drawable[] layers = {imageDrawable, selector};
        appIcon.setImageDrawable(new LayerDrawable(layers));
		return cell;
		
	}


	/**
	 * The position indexes the same list the grid displays, so the id sent out matches the tapped
	 * cell.
	 */
	public void onItemClick(final AdapterView parent, final View view,
                            final int position, final long id) {
        listener.onCategorySelected(((VideoCategory) categories.get(position)).id);
	}

}
