/*
 * Settings screen for choosing which child's apps to filter. The left side is a
 * ProfileListFragment declared in the layout. Picking a profile from it opens
 * ApplicationFilteringActivity for that profile id. A separate button opens
 * CategorizeInstalledAppsActivity, marked as launched from settings. onCreate places a default
 * right-hand panel fragment, and onStart/onStop bracket analytics tracking.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.evvezo.kidsworld.fragments.SettingsDefaultRightPanel;
import com.google.analytics.tracking.android.EasyTracker;

/** Settings activity class. */
public class SettingsApplicationFiltering extends FragmentActivity implements View.OnClickListener, ProfileSelectionListener {

    @Override
    public final void onProfileSelected(int fragmentId, int selectedProfileId, View view) {
        // The selected profile id is passed under "userId". The timers and bookmarks screens are
        // launched with the same key.
        Intent intent = new Intent(this, ApplicationFilteringActivity.class);
        intent.putExtra("userId", selectedProfileId);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uncategorized_apps:
                Intent intent = new Intent(this, CategorizeInstalledAppsActivity.class);
                // The boolean extra tells CategorizeInstalledAppsActivity that settings, not
                // another entry point, opened it.
                intent.putExtra("LAUNCHED_BY_SETTINGS", true);
                startActivity(intent);
                break;
            case R.id.settings_title_fragment_help_button:
                AppUtils.showMessageRes(R.string.settings_enable_disable_apps, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_application_filtering_activity);

        // The profile list comes from the inflated layout, so addChildFragment must be declared
        // there as a ProfileListFragment or the cast fails.
        ProfileListFragment profileListFragment = (ProfileListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.addChildFragment);
        profileListFragment.reloadWithGravity(Gravity.LEFT);

        FragmentTransaction rightTransaction = getSupportFragmentManager().beginTransaction();
        SettingsDefaultRightPanel defaultRightPaneFragment = new SettingsDefaultRightPanel();

        // A fragment is added only when the container is empty. After recreation the fragment
        // manager has already restored the earlier panel, and adding again would stack a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.settingsRightPanel) == null) {
            rightTransaction.add(R.id.settingsRightPanel, defaultRightPaneFragment);
        } else {
            rightTransaction.remove(defaultRightPaneFragment);
        }
        rightTransaction.commit();
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking starts in onStart and stops in onStop, matching the visible lifetime.
        EasyTracker tracker = EasyTracker.getInstance(this);
        tracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker tracker = EasyTracker.getInstance(this);
        tracker.activityStop();
    }
}
