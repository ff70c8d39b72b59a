/*
 * Parent-account settings screen. It holds the parent's name, picture, lock type (PIN or pattern)
 * and the profile-selector-on-screen-off preference. The parent is profile id 1 throughout:
 * getProfileId, DataStore.getProfile(1) and setAvatarPath(1, ...). The stored name and lock type
 * are reloaded into the views in every onResume. The name is written back silently in onPause, and
 * through saveParentName from the editor listener. Choosing a lock type creates the matching reset
 * dialog with one shared dismiss listener. The checkbox change is written both to
 * CommonInformation and to default SharedPreferences.
 */
package com.evvezo.kidsworld.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.PatternResetDialog;
import com.evvezo.kidsworld.dialogs.PinResetDialog;
import com.evvezo.kidsworld.dialogs.ProfilePictureListener;
import com.evvezo.kidsworld.fragments.ProfilePictureFragment;
import com.evvezo.kidsworld.fragments.ProfilePictureHost;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.google.analytics.tracking.android.EasyTracker;

public class SettingsChangeLockPatternActivity extends ProfilePictureActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        ProfilePictureListener, ProfilePictureHost {
    private final String className = getClass().getSimpleName();
    /**
     * One listener instance serves both the PIN and the pattern reset dialog.
     */
    private DialogInterface.OnDismissListener dismissListener = new LockPatternDismissListener(this);
    /**
     * Created once in onCreate and reused by saveParentName. A confirmation save before onCreate
     * would find it null.
     */
    Toast toast;
    EditText parentNameField;

    /** Set up radio buttons based on current lock type. */
    void applyLockType(ParentProfile parentProfile) {
        // The group listener is detached while the stored type is checked, then reattached.
        // Otherwise this programmatic setChecked would run onCheckedChanged and open a reset
        // dialog on every resume.
        RadioGroup group = (RadioGroup) findViewById(R.id.pinPatternRadioGroup);
        group.setOnCheckedChangeListener(null);
        if (parentProfile.getLockType() == LockType.TYPE_PIN) {
            RadioButton button = (RadioButton) findViewById(R.id.pin);
            button.setChecked(true);
        } else {
            RadioButton button = (RadioButton) findViewById(R.id.pattern);
            button.setChecked(true);
        }
        group.setOnCheckedChangeListener(this);
    }

    void saveParentName(boolean showConfirmation) {
        // The text is stored as typed, with no check for empty or duplicate names. The picture is
        // refreshed only on the confirmed path.
        String parentName = parentNameField.getText().toString();
        DataStore.getInstance().setProfileName(parentName);
        if (showConfirmation) {
            String message = getString(R.string.parent_name_changed, parentName);
            toast.setText(message);
            toast.show();
            getProfilePictureFragment().refreshPicture();
        }
    }

    @Override
    public final int getProfileId() {
        // The parent always uses profile id 1, matching the DataStore lookups and avatar writes in
        // this class.
        return 1;
    }

    @Override
    public final int getDefaultPictureRes() {
        return 1;
    }

    @Override
    protected final ProfilePictureFragment getProfilePictureFragment() {
        // The fragment is looked up by id on every call rather than cached, and is null if the
        // layout does not declare parentPictureFragment.
        return (ProfilePictureFragment) getSupportFragmentManager().findFragmentById(R.id.parentPictureFragment);
    }

    @Override
    protected final void onPictureSelected(String path) {
        // The new avatar path is stored for profile 1 before the fragment redraws, so the refresh
        // reads the new value.
        DataStore.getInstance().setAvatarPath(1, path);
        getProfilePictureFragment().refreshPicture();
        getProfilePictureFragment().refreshPicture();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the SettingsActivity below, or starts one, and finishes this screen.
        Intent intent = new Intent(this, SettingsActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes screens above an existing SettingsActivity and
        // delivers the intent to that instance, without creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The flag is set in memory for immediate use and persisted under
        // "profileselector_on_screen_off". commit writes synchronously, and the preferences come
        // from the context held in CommonInformation.
        CommonInformation common = CommonInformation.instance;
        common.profileSelectorOnScreenOff = isChecked;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(common.context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("profileselector_on_screen_off", isChecked);
        edit.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the PIN/pattern group is handled. The parent profile is loaded fresh, and the
        // matching reset dialog is created with the shared dismiss listener. applyLockType puts
        // the buttons back to the stored type on each onResume.
        switch (group.getId()) {
            case R.id.pinPatternRadioGroup:
                ParentProfile parentProfile = (ParentProfile) DataStore.getInstance().getProfile(1);
                switch (checkedId) {
                    case R.id.pin:
                        new PinResetDialog(this, parentProfile).setOnDismissListener(dismissListener);
                        break;
                    case R.id.pattern:
                        new PatternResetDialog(this, parentProfile).setOnDismissListener(dismissListener);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title help button has an action. Other clicks are ignored.
        switch (view.getId()) {
            case R.id.settings_title_fragment_help_button:
                AppUtils.showMessageRes(R.string.settings_change_lock_pattern_help, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_change_lock_pattern_layout);

        // The toast starts with empty text; saveParentName fills it in before each show.
        toast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);

        CheckBox profileSelectorOnScreenOff = (CheckBox) findViewById(R.id.defaultChild);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // writes nothing back to preferences.
        profileSelectorOnScreenOff.setChecked(CommonInformation.instance.profileSelectorOnScreenOff);
        profileSelectorOnScreenOff.setOnCheckedChangeListener(this);
        // The checkbox stays visible but is disabled whenever AppUtils.isKeyguardSecure reports
        // true.
        profileSelectorOnScreenOff.setEnabled(!AppUtils.isKeyguardSecure(this));

        TextView messageTextView = (TextView) findViewById(R.id.TextView04);
        // The string resource holds HTML markup, which Html.fromHtml renders as styled text.
        messageTextView.setText(Html.fromHtml(getString(R.string.settings_default_parent_child_message)));

        parentNameField = (EditText) findViewById(R.id.parentNameEditText);
        // The editor listener gets this activity, so it can reach saveParentName and the toast.
        parentNameField.setOnEditorActionListener(new LockPatternEditorActionListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving without confirmation keeps edits when the user leaves by any route, without
        // showing a toast.
        saveParentName(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so parentNameField is already set. The cast needs profile
        // 1 to be a ParentProfile.
        final ParentProfile parentProfile = (ParentProfile) DataStore.getInstance().getProfile(1);
        parentNameField.setText(parentProfile.getName());
        applyLockType(parentProfile);
    }

    @Override
    protected void onStart() {
        super.onStart();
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
