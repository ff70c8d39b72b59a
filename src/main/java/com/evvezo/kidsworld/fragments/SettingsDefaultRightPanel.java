/*
 * Settings side panel with a single button that calls ChimaApplication.setProfileAndLaunch with
 * profile 0, the hosting activity and true.
 */
package com.evvezo.kidsworld.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvezo.kidsworld.ChimaApplication;

public class SettingsDefaultRightPanel extends Fragment implements View.OnClickListener {


    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(com.evvezo.kidsworld.R.layout.
                settings_right_panel, container, false);
        // This is the only click listener the panel registers, so onClick sees only this button's
        // id.
        Button kidMode = (Button) v.findViewById(com.evvezo.kidsworld.R.id.launchKidMode);
        kidMode.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.evvezo.kidsworld.R.id.launchKidMode:
                // getActivity() is null while the fragment is detached. The click arrives from
                // this fragment's own view, which exists only while it is attached.
                ChimaApplication.getInstance().setProfileAndLaunch(0, getActivity(), true);
                break;

            default:
                break;
        }
    }

}
