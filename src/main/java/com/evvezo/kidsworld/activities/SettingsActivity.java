/*
 * Main settings menu. onCreate shows it only once settings are unlocked; otherwise it asks for the
 * unlock and finishes at once. Each click is routed by view id in onClick. Most options open their
 * own screen. Timers, bookmarks and child reports share SettingsCommonOptionsActivity and are told
 * apart by a SettingsAction name passed as an extra. Back does not simply close the menu: it goes
 * through ChimaApplication.setProfileAndLaunch with the current profile. Analytics activity
 * tracking is started in onStart and stopped in onStop.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.google.analytics.tracking.android.EasyTracker;

/** Settings activity class. */
public class SettingsActivity extends FragmentActivity implements View.OnClickListener, ProfileSelectionListener {

    private final String className = getClass().getSimpleName();

    /** Common code to launch the other options. */
    private void launchCommonOptions(SettingsAction option) {
        // The option travels as a string under "settings_option". SettingsCommonOptionsActivity
        // parses it with SettingsAction.valueOf, so the key must match on both sides and the
        // string must be the constant's name.
        Intent commonOptionsIntent = new Intent(this, SettingsCommonOptionsActivity.class);
        commonOptionsIntent.putExtra("settings_option", option.toString());
        startActivity(commonOptionsIntent);
    }

    @Override
    public final void onProfileSelected(int fragmentId, int selectedProfileId, View view) {
        // Only selections from the removeChildFragment change data: the profile is looked up by id
        // and deleted. Selections from any other fragment id are ignored.
        switch (fragmentId) {
            case R.id.removeChildFragment:
                DataStore.getInstance().deleteProfile(DataStore.getInstance().getProfile(selectedProfileId));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back hands control to ChimaApplication.setProfileAndLaunch with the current profile id
        // and true, instead of the default finish.
        ChimaApplication.getInstance().setProfileAndLaunch(ChimaApplication.getInstance().getCurrentProfileId(), this, true);
    };

    @Override
    public void onClick(View view) {
        // Ids without a case fall to default and do nothing. Every clickable view in
        // settings_layout that should act needs a case here.
        switch (view.getId()) {
            case R.id.settings_help:
                AppUtils.showMessageRes(R.string.settings_help, this);
                break;
            case R.id.change_password:
                startActivity(new Intent(this, SettingsChangeLockPatternActivity.class));
                break;
            case R.id.add_delete_profiles:
                startActivity(new Intent(this, AddRemoveChildActivity.class));
                break;
            case R.id.change_timers:
                // Timers, bookmarks and reports differ only by the SettingsAction given to the
                // shared options screen.
                launchCommonOptions(SettingsAction.SET_TIMERS);
                break;
            case R.id.enable_disable_apps:
                startActivity(new Intent(this, SettingsApplicationFiltering.class));
                break;
            case R.id.edit_bookmarks:
                launchCommonOptions(SettingsAction.EDIT_BOOKMARKS);
                break;
            case R.id.view_child_reports:
                launchCommonOptions(SettingsAction.VIEW_CHILD_PROGRESS);
                break;
            case R.id.help_feedback:
                startActivity(new Intent(this, SettingsHelpActivity.class));
                break;
            case R.id.phone_settings:
                startActivity(new Intent(this, SettingsPhoneCallHandling.class));
                break;
            case R.id.recommendations:
                startActivity(new Intent(this, ShowRecommendationsActivity.class));
                break;
            case R.id.settingsSubscriptionButton:
                startActivity(new Intent(this, SettingsSubscriptionActivity.class));
                break;
            case R.id.setchildmodehome:
                // Passes profile id 0, where onBackPressed passes the current profile id.
                ChimaApplication.getInstance().setProfileAndLaunch(0, this, true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The unlock check runs before setContentView. A locked call requests the unlock,
        // finishes, and returns before any view is inflated or looked up.
        if (!ChimaApplication.getInstance().isSettingsUnlocked()) {
            ChimaApplication.getInstance().requestSettingsUnlock(this);
            finish();
            return;
        }

        setContentView(R.layout.settings_layout);

        // Phone settings are only shown where supported
        if (!AppUtils.hasTelephony(this)) {
            // Without telephony the phone-settings anchor is removed from the layout. With
            // telephony, the sixth anchor's left margin is set to the setting_icon_top_margin
            // dimension. The cast needs anchor6's parent to be a LinearLayout, and the layout
            // params are edited in place before the first layout pass.
            findViewById(R.id.settings_anchor5).setVisibility(View.GONE);
        } else {
            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) findViewById(R.id.settings_anchor6).getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen.setting_icon_top_margin);           
            params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
        }

        // Each button gets a pressed background and an icon. The blue and pink pressed drawables
        // are assigned per button, not in strict alternation. The phone button is set up even when
        // its anchor was hidden above.
        AppUtils.setSelectableButtonDrawable(R.drawable.blue_pressed, R.drawable.settingprofileicon,
                R.id.add_delete_profiles, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.pink_pressed, R.drawable.settingtimersicon,
                R.id.change_timers, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.blue_pressed, R.drawable.settingappsicon,
                R.id.enable_disable_apps, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.pink_pressed, R.drawable.settingenadiswebsiteicon,
                R.id.edit_bookmarks, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.pink_pressed, R.drawable.settingphonecallicon,
                R.id.phone_settings, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.blue_pressed, R.drawable.settingprogressicon,
                R.id.view_child_reports, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.pink_pressed, R.drawable.setting_parent_profile_icon,
                R.id.change_password, this);
        AppUtils.setSelectableButtonDrawable(R.drawable.blue_pressed, R.drawable.settinghelpicon,
                R.id.help_feedback, this);

        // Show the subscribed label on the subscription button
        if (CommonInformation.instance.syncFlag == 0) {
            Button subscribeButton = (Button) findViewById(R.id.settingsSubscriptionButton);
            subscribeButton.setText(getString(R.string.settings_trial_button_subscribed));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (CommonInformation.instance.syncFlag == 0) {
            Button subscribeButton = (Button) findViewById(R.id.settingsSubscriptionButton);
            // The null check keeps onResume from failing if the layout has no subscription button.
            if (subscribeButton != null) {
                subscribeButton.setText(getString(R.string.settings_trial_button_subscribed));
            }
        }
        TextView recommendationsTextView = (TextView) findViewById(R.id.recommendationsTextView);
        // getLineCount reflects the view's last layout, and is 0 before one has happened. So the
        // multiline string replaces the label only when the text was already measured as wrapping
        // onto a second line.
        if (recommendationsTextView.getLineCount() > 1) {
            recommendationsTextView.setText(R.string.settings_icon_recommendations_multiline);
        } else {
            recommendationsTextView.getText();
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // activityStart in onStart is paired with activityStop in onStop, so analytics covers only
        // the visible period.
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
