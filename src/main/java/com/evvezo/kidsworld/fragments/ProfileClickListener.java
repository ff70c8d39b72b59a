package com.evvezo.kidsworld.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.evvezo.kidsworld.model.Profile;

/**
 * each item of the grid gets an identical click listener using this class
 *
 */
final class ProfileClickListener implements AdapterView.OnItemClickListener {

    final ProfileListFragment owner;

    ProfileClickListener(ProfileListFragment profileListFragment) {
        owner = profileListFragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Adapter items must be Profile objects, and owner.listener must be set. onDetach() clears it to
        // null.
        Profile profile = (Profile) parent.getAdapter().getItem(position);
        owner.listener.onProfileSelected(owner.getId(), profile.getId(), view);
        // The item is marked selected only after the listener has been notified.
        if (owner.selectable)
            view.setSelected(true);
    }
}
