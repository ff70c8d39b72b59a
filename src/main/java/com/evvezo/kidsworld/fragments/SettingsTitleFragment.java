/*
 * Settings title bar whose return button opens SettingsActivity with an explicit intent. The
 * fragment registers itself as that button's click listener in onCreateView, and onClick
 * dispatches on the view id. No other view uses this listener, so every other id falls through to
 * the default case and nothing happens.
 */
package com.evvezo.kidsworld.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evvezo.kidsworld.activities.SettingsActivity;

public class SettingsTitleFragment extends Fragment implements View.OnClickListener {


    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evvezo.kidsworld.R.layout.settings_title_bar,
                container, false);
        // This is the only view wired to onClick, so the default case in onClick is never reached.
        ImageButton profileButton = (ImageButton) v.findViewById(com.evvezo.kidsworld.R.id.returnToSettingsButton);
        profileButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.evvezo.kidsworld.R.id.returnToSettingsButton:
                // An explicit intent to SettingsActivity built from the host activity. Extras and
                // flags are left at their defaults.
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                // startActivity throws IllegalStateException when the fragment is not attached.
                startActivity(settingsIntent);
                break;

            default:
                break;
        }
    }
}
