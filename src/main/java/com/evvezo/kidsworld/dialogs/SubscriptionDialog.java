/*
 * Subscription prompt with skip and try buttons. The constructor builds and shows the dialog,
 * while the buttons and the navigator are wired in onAttachedToWindow. Try asks the owner
 * activity's ExitDialogManager to leave for SettingsSubscriptionActivity with a parent profile and
 * then dismisses; skip only dismisses.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.ChimaLauncherActivity;
import com.evvezo.kidsworld.activities.SettingsSubscriptionActivity;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.prompts.ExitDialogManager;

public final class SubscriptionDialog extends BaseCharacterDialog implements View.OnClickListener {

    /**
     * Set on attach and cleared on detach, so it is non-null only while the dialog is attached to
     * a window.
     */
    ExitDialogManager navigator;



    public SubscriptionDialog(final Context context) {
        super(context);

        setContentView(com.evvezo.kidsworld.R.layout.ep_register_subscription_dialog);

        setupViews();
        show();

        getWindow().setLayout(
                context.getResources().getDimensionPixelSize(
                        com.evvezo.kidsworld.R.dimen.intro_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);


    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The owner activity must be a ChimaLauncherActivity. The base class sets an owner only
        // for Activity contexts, so any other context fails here.
        navigator = ((ChimaLauncherActivity) getOwnerActivity()).getExitDialogManager();

        TextView description = (TextView) findViewById(com.evvezo.kidsworld.R.id.eddy_paddy_desc);
        description.setText(Html.fromHtml(getContext().getString(
                com.evvezo.kidsworld.R.string.ep_subscription_dialog_text_line2)));

        View skipBtn = findViewById(com.evvezo.kidsworld.R.id.skipButton);
        skipBtn.setOnClickListener(this);

        // The same variable is reused for the try button, and both buttons route to onClick.
        skipBtn = findViewById(com.evvezo.kidsworld.R.id.tryButton);
        skipBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evvezo.kidsworld.R.id.tryButton:
                // The profile returned by getProfile(1) must be a ParentProfile for this cast to
                // succeed.
                ParentProfile adultProfile = (ParentProfile) DataStore.getInstance().getProfile(1);
                navigator.requestExitTo(adultProfile, SettingsSubscriptionActivity.class);
                // falls through to dismiss the dialog
            case com.evvezo.kidsworld.R.id.skipButton:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        navigator = null;
    }

}
