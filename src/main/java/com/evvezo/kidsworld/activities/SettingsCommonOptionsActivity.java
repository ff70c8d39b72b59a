/*
 * One screen serves three settings options: bookmarks, child progress reports and timers. The
 * option arrives as a SettingsAction name under "settings_option" and is re-parsed by getOption on
 * every use. onCreate fills the icon, title and description for the option and left-aligns the
 * child profile list. Picking a child opens the bookmark or timer editor for that profile id. For
 * reports, it syncs usage and opens a web report in a browser. onStart sends a screen view named
 * after the option, and onStop clears that name.
 */
package com.evvezo.kidsworld.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.dialogs.Mood;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.fragments.ProfileSelectionListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class SettingsCommonOptionsActivity extends FragmentActivity implements View.OnClickListener, ProfileSelectionListener {

    /** Setup the screen based on the option to be displayed. */
    private void setOptionIcon(int res) {
        // The icon, title and description setters look their views up on each call and need
        // settings_common_layout to be set first.
        ImageView icon = (ImageView) findViewById(R.id.optionIcon);
        icon.setImageResource(res);
    }

    private void setOptionTitle(String title) {
        TextView titleView = (TextView) findViewById(R.id.optionTitleTextView);
        titleView.setText(title);
    }

    private SettingsAction getOption() {
        // The extra is parsed on each call. A name matching no constant makes valueOf throw
        // IllegalArgumentException, and a missing extra gives a null name, which throws
        // NullPointerException. With no intent, the screen shows a toast, finishes, and still
        // returns VIEW_CHILD_PROGRESS so callers get a value.
        if (getIntent() != null) {
            return SettingsAction.valueOf(getIntent().getStringExtra("settings_option"));
        } else {
            Toast.makeText(getApplicationContext(),
                    "CommonSettings started without any option", Toast.LENGTH_LONG).show();
            finish();
            return SettingsAction.VIEW_CHILD_PROGRESS;
        }
    }

    /** Setup the screen based on option to be displayed. */
    private void setOptionDescription(String description) {
        TextView descView = (TextView) findViewById(R.id.optionDescriptionTextView);
        descView.setText(description);
    }

    private ProfileListFragment getChildFragment() {
        return (ProfileListFragment) getSupportFragmentManager().findFragmentById(R.id.addChildFragment);
    }

    @Override
    public final void onProfileSelected(int fragmentId, int selectedProfileId, View view) {
        Intent intent = null;
        // The option decides where a selection goes. The bookmark and timer screens receive the
        // profile id as "userId". The report path does not use the selected id.
        switch (getOption()) {
            case EDIT_BOOKMARKS:
                intent = new Intent(this, BookmarkEditingActivity.class);
                intent.putExtra("userId", selectedProfileId);
                startActivity(intent);
                break;
            case VIEW_CHILD_PROGRESS:
                // Send the local usage to the server, with no listener, so the report is current
                ChimaApplication.getInstance().syncWithServer(null);
        		// The screen name is set on the tracker before the app view is sent, so the hit is
        		// labelled as the progress view.
        		EasyTracker tracker = EasyTracker.getInstance(this);
        		tracker.set("&cd", "View Child Progress");
        		tracker.send(MapBuilder.createAppView().build());
               
                String deviceId = CommonInformation.instance.getDeviceId();
                String deviceHash = CommonInformation.instance.deviceHash;
                String serviceUrl = "https://www.kidsportal.example";
                // reports_url is a format string filled with the service URL, device id and device
                // hash in that order. Its placeholders must follow the same order.
                String childreportUrl = getResources().getString(R.string.reports_url, serviceUrl, deviceId, deviceHash);

                try {
                	// Without an app for ACTION_VIEW on the URL, startActivity throws
                	// ActivityNotFoundException. The catch shows a message dialog instead.
                	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(childreportUrl));
	                startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                	MessageDialog dialog = new MessageDialog(this, Mood.DISAPPOINTED);
                	dialog.setMessage(getString(R.string.no_web_browser_app_message));
                	dialog.show();
                	tracker = EasyTracker.getInstance(this);
                	// After the failure, the screen name is cleared on the tracker and another app
                	// view is sent.
                	tracker.set("&cd", null);
                	tracker.send(MapBuilder.createAppView().build());
                }
                break;
            case SET_TIMERS:
                intent = new Intent(this, EditTimersActivity.class);
                intent.putExtra("userId", selectedProfileId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_title_fragment_help_button:
                // The help text follows the current option. The inner switch ends by falling into
                // the outer default, which only breaks.
                switch (getOption()) {
                    case EDIT_BOOKMARKS:
                        AppUtils.showMessageRes(R.string.settings_edit_bookmarks_help, this);
                        break;
                    case VIEW_CHILD_PROGRESS:
                        AppUtils.showMessageRes(R.string.settings_view_child_progress_help, this);
                        break;
                    case SET_TIMERS:
                        AppUtils.showMessageRes(R.string.settings_set_timers_help, this);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated only when an intent exists. Otherwise the same toast-and-finish
        // path as getOption runs.
        if (getIntent() != null) {
            setContentView(R.layout.settings_common_layout);
            // Every option reloads the profile list left-aligned. Progress also starts a server
            // sync when the screen opens.
            switch (getOption()) {
                case EDIT_BOOKMARKS:
                    setOptionIcon(R.drawable.settingenadiswebsiteicon);
                    setOptionTitle(getString(R.string.edit_bookmarks_title));
                    setOptionDescription(getString(R.string.edit_bookmarks_description));
                    getChildFragment().reloadWithGravity(Gravity.LEFT);
                    break;
                case VIEW_CHILD_PROGRESS:
                    // Send the local usage to the server, with no listener, so the report is current
                    ChimaApplication.getInstance().syncWithServer(null);
                    setOptionIcon(R.drawable.settingprogressicon);
                    setOptionTitle(getString(R.string.view_child_progress_title));
                    setOptionDescription(getString(R.string.view_child_progress_description));
                    getChildFragment().reloadWithGravity(Gravity.LEFT);
                    break;
                case SET_TIMERS:
                    setOptionIcon(R.drawable.settingtimersicon);
                    setOptionTitle(getString(R.string.settings_change_timers_title));
                    setOptionDescription(getString(R.string.settings_change_timers_desc));
                    getChildFragment().reloadWithGravity(Gravity.LEFT);
                default:
                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "CommonSettings started without any option", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "none" remains the screen name for any option without a case.
        String path = "none";
        switch (getOption()) {
	        case EDIT_BOOKMARKS:
	            path = "Settings Website Filter";
	            break;
	        case VIEW_CHILD_PROGRESS:
	            path = "Settings View Reports";
	            break;
	        case SET_TIMERS:
	            path = "Settings Change Timers";
	            break;
	        default:
	            break;
	    }
      	// The option's screen name is set before the hit is sent, so the app view is recorded
      	// under that name.
      	EasyTracker tracker = EasyTracker.getInstance(this);
      	tracker.set("&cd", path);
      	tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker tracker = EasyTracker.getInstance(this);
        // Clearing the name keeps later hits from this shared tracker from carrying this screen's
        // label. The following send records an app view with no screen name.
        tracker.set("&cd", null);
        tracker.send(MapBuilder.createAppView().build());
    }
}
