/*
 * A profile picker that turns each cell's marker into a checkbox, checked when the given
 * ProfileSelector reports the profile as selected, and draws names in white. Each cell's tag holds
 * its Profile, so click handlers can read it back from the view.
 */
package com.evvezo.kidsworld.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.model.Profile;

import java.util.ArrayList;

public final class ProfileSelectAdapter extends ProfileAdapter {
	ProfileSelector selector;

	public ProfileSelectAdapter(Context context, ProfileMode mode, int showMode, ArrayList profiles, ProfileSelector selector) {
		super(context, mode, showMode, profiles);
		try {
			this.selector = selector;
		} catch (ClassCastException ex) {

		}
	}

	protected final View bindProfileView(View convertView, ViewGroup parent, Profile profile) {

		View view = super.bindProfileView(convertView, parent, profile);

		ImageView deleteMarkerImageView = (ImageView) view.findViewById(R.id.deleteMarkerImageView);
		// The selector must be non-null; it is asked on every bind, so check states follow the
		// selector whenever the list redraws.
		if (selector.isSelected(profile)) {
			deleteMarkerImageView.setImageResource(R.drawable.profiles_checkbox_on);
		} else {
			deleteMarkerImageView.setImageResource(R.drawable.profiles_checkbox_off);
		}
		deleteMarkerImageView.setVisibility(View.VISIBLE);
		TextView tv = (TextView) view.findViewById(R.id.profileName);
		tv.setTextColor(context.getResources().getColor(android.R.color.white));
		view.setTag(profile);
		return view;
	}

}
