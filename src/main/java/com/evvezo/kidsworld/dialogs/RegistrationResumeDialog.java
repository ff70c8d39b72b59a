/*
 * Reminder dialog whose launcher icon and description both lead to the profile selector, and whose
 * checkbox turns the showRegistrationReminderDialog flag off. OK just closes the dialog. The
 * checkbox stores its inverted state both in CommonInformation and in the default shared
 * preferences.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.common.CommonInformation;

public final class RegistrationResumeDialog extends BaseCharacterDialog implements android.view.View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {

    public RegistrationResumeDialog(Context context) {
        super(context);
        setContentView(R.layout.ep_registration_resume_dialog);
        setupViews();
        findViewById(R.id.launcher_icon).setOnClickListener(this);
        findViewById(R.id.eddy_paddy_desc).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.show_again_checkbox)).setOnCheckedChangeListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);
        show();
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.intro_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A checked box means the reminder should not show again, so the stored flag is the opposite
     * value. Checking stores false under "show_registration_reminder_dialog", and unchecking
     * stores true again. commit writes synchronously, so the value is saved before the method
     * returns.
     */
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
        CommonInformation commoninformation = CommonInformation.instance;
        boolean flag = !checked;
        commoninformation.showRegistrationReminderDialog = flag;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(commoninformation.context);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("show_registration_reminder_dialog", flag);
        editor.commit();
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.eddy_paddy_desc:
            case R.id.launcher_icon:
                // The icon and the description share this path. The profile selector is started
                // from the dialog's context, and then the dialog is dismissed.
                Context context = getContext();
                Intent intent = new Intent(context, ProfileSelectorActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.okButton:
                dismiss();
                break;
            default:
                break;
        }
    }
}
