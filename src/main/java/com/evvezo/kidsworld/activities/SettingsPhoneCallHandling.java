/*
 * Lets the parent choose how incoming calls are handled for the child: with no restrictions, or as
 * CANNOT_ANSWER. onResume checks the radio button matching the in-memory childRingerMode in
 * CommonInformation. The save button writes the choice back to that field and to the
 * child_ringer_mode default shared preference, then has CommonInformation reload its preferences.
 * Analytics tracking starts in onStart and stops in onStop.
 */
package com.evvezo.kidsworld.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.ChildRingerMode;
import com.evvezo.kidsworld.common.CommonInformation;
import com.google.analytics.tracking.android.EasyTracker;

public class SettingsPhoneCallHandling extends FragmentActivity implements View.OnClickListener {

    RadioGroup callRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_phone_call_layout);

        callRadioGroup = (RadioGroup) findViewById(R.id.phoneCallSettingsRadioGroup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the two modes listed here select a button; any other mode leaves the group's
        // selection unchanged. CANNOT_ANSWER falls into the empty default after checking its
        // button.
        switch (CommonInformation.instance.childRingerMode) {
            case NO_RESTRICTIONS:
                callRadioGroup.check(R.id.no_restrictions);
                break;
            case CANNOT_ANSWER:
                callRadioGroup.check(R.id.require_password);
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.saveButton:

                ChildRingerMode mode;
                int checkedId = this.callRadioGroup.getCheckedRadioButtonId();

                // When no button is checked, getCheckedRadioButtonId returns -1, which falls to
                // the default and saves NO_RESTRICTIONS.
                switch (checkedId) {

                    case R.id.no_restrictions:
                        mode = ChildRingerMode.NO_RESTRICTIONS;
                        break;

                    case R.id.require_password:
                        mode = ChildRingerMode.CANNOT_ANSWER;
                        break;

                    default:
                        mode = ChildRingerMode.NO_RESTRICTIONS;
                }
                CommonInformation commonInformation = CommonInformation.instance;
                commonInformation.childRingerMode = mode;
                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences(commonInformation.context).edit();
                // The enum constant's name is what gets stored, e.g. the string CANNOT_ANSWER.
                editor.putString("child_ringer_mode", mode.toString());
                // commit writes synchronously, so the preference is stored before loadPreferences
                // runs. The in-memory mode is set first.
                editor.commit();
                commonInformation.loadPreferences();

                Toast.makeText(this, getString(R.string.saved_call_settings),
                        Toast.LENGTH_LONG).show();
                break;

            case R.id.settings_title_fragment_help_button:
                AppUtils.showMessageRes(R.string.settings_phone_call_help, this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with activityStop in onStop, so the tracker counts the time between the two as
        // this screen's visible period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop();
    }
}
