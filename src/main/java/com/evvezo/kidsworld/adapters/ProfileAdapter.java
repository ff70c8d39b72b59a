/*
 * Lists profiles as cells with an avatar and a name, optionally only child or only parent
 * profiles, with size factors for the avatar and the text. Both constructors call initialize,
 * which filters the list by showMode and stores the mode and the factors. getView hands each
 * profile to bindProfileView, which subclasses override to decorate the cell. The context must be
 * an Activity, because its layout inflater is used.
 */
package com.evvezo.kidsworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.ProfileAvatarDrawables;
import com.evvezo.kidsworld.model.Profile;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {
	Context context;
	ProfileMode mode;
	ArrayList profiles;

	/**
	 * Uses picture factor 1, so avatars keep their size, and text factor 0, so the layout's text
	 * size is kept.
	 */
	public ProfileAdapter(Context context, ProfileMode mode, int showMode, ArrayList profiles) {
		super();
		initialize(context, mode, showMode, profiles, 1, 0);
	}

	public ProfileAdapter(Context context, ProfileMode mode, int showMode, ArrayList profiles, float pictureSizeFactor, float textSizeFactor) {
		super();
		initialize(context, mode, showMode, profiles, pictureSizeFactor, textSizeFactor);

	}

	// also resizing the icons by factor 'scale'
	float scale = 1;
	/**
	 * Zero keeps the layout's text size; any other value goes to setTextSize, which reads it as
	 * scaled pixels.
	 */
	private float textSize = 0;

	// TextSize 0 == default size //
	private void initialize(Context context, ProfileMode mode, int showMode, ArrayList profiles, float pictureSizeFactor, float textSizeFactor) {

		// showMode 2 keeps only children and 3 keeps only parents, both in new lists. Any other
		// value stores the caller's list itself, so later changes to that list show up here.
		switch (showMode) {
		case 2: // children only
			this.profiles = new ArrayList();
			for (Profile prof : (ArrayList<Profile>) profiles) {
				if (prof.isParent() == false) {
					this.profiles.add(prof);
				}
			}
			break;
		case 3: // parents only
			this.profiles = new ArrayList();
			for (Profile prof : (ArrayList<Profile>) profiles) {
				if (prof.isParent()) {
					this.profiles.add(prof);
				}
			}
			break;
		default:
			this.profiles = profiles;
			break;

		}
		this.context = context;
		this.mode = mode;
		this.scale = pictureSizeFactor;
		this.textSize = textSizeFactor;
	}

	protected View bindProfileView(View convertView, ViewGroup parent, Profile profile) {

		View profileView = convertView;
		if (profileView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			profileView = inflater.inflate(R.layout.profile_view, parent, false);
		}

		final ImageView profileImageView = (ImageView) profileView.findViewById(R.id.profileImage);
		profileImageView.setContentDescription(context.getString(R.string.profile_list_content_description, profile.isParent() ? context.getString(R.string.profile_list_option_parent)
				: context.getString(R.string.profile_list_option_child), profile.getName()));

		ProfileAvatarDrawables.setProfileAvatar(context.getResources(), profileImageView, profile.getAvatarPath(), profile.isMale(), profile.isParent(), scale);
		TextView profileNameTextView = (TextView) profileView.findViewById(R.id.profileName);
		profileNameTextView.setText(profile.getName());
		// The delete marker is made visible only in DELETE mode.
		if (mode == ProfileMode.DELETE) {
			ImageView deleteMarkerImageView = (ImageView) profileView.findViewById(R.id.deleteMarkerImageView);
			deleteMarkerImageView.setVisibility(View.VISIBLE);
		}

		// For example, scale 1.5 with a 100 px profile_list_picture_size gives 150 px for both the
		// avatar and the marker; the int cast drops any fraction.
		if (scale != 1) {
			int pictureSize = (int) (scale * profileView.getResources().getDimensionPixelSize(R.dimen.profile_list_picture_size));
			ImageView deleteMarkerImageView = (ImageView) profileView.findViewById(R.id.deleteMarkerImageView);

			deleteMarkerImageView.getLayoutParams().width = pictureSize;
			deleteMarkerImageView.getLayoutParams().height = pictureSize;

			profileImageView.getLayoutParams().width = pictureSize;
			profileImageView.getLayoutParams().height = pictureSize;
		}

		if (textSize != 0) {
			profileNameTextView.setTextSize(textSize);
		}

		return profileView;
	}

	@Override
	public int getCount() {
		return this.profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return this.profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindProfileView(convertView, parent, (Profile) this.profiles.get(position));
	}
}
