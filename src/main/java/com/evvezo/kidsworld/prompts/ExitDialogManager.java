/*
 * Runs the password step that leads into parent mode. requestExit opens a password dialog, or a
 * reset dialog when the profile's password check passes for the argument given. The ResetListener
 * callbacks (openActivity, onComplete, onForgotPassword) move the flow on, and onDismiss closes
 * each dialog's bracket with endDialog, entering parent mode after the intro dialog. Every step
 * gets its activity from activityProvider, so setActivityProvider must be called first, and called
 * again after a dispose has reset state.
 */
package com.evvezo.kidsworld.prompts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.dialogs.BaseCharacterDialog;
import com.evvezo.kidsworld.dialogs.IntroDialog;
import com.evvezo.kidsworld.dialogs.PasswordDialog;
import com.evvezo.kidsworld.dialogs.PasswordResetDialog;
import com.evvezo.kidsworld.dialogs.ResetListener;
import com.evvezo.kidsworld.model.ParentProfile;

public class ExitDialogManager implements android.content.DialogInterface.OnDismissListener, ResetListener {
    private static String tag = ExitDialogManager.class.getSimpleName();

    /**
     * Last dialog created here; dispose dismisses it if it is still showing.
     */
    BaseCharacterDialog currentDialog = null;
    ActivityProvider activityProvider;
    private Class pendingClass;
    /**
     * Blocks a second requestExit while one is open. It is cleared only in onDismiss, and a null
     * account never sets it.
     */
    protected boolean requestPending = false;
    /**
     * Set by dispose so that the next onDismiss also clears the state.
     */
    protected boolean disposing = false;

    /**
     * Leaves requestPending alone; onDismiss clears that flag.
     */
    private void resetState() {
        currentDialog = null;
        pendingClass = null;
        activityProvider = null;
        disposing = false;
    }

    private void openResetDialog(ParentProfile account) {
        // Paired with the endDialog call in onDismiss.
        ChimaApplication.getInstance().beginDialog(activityProvider.getActivity());
        BaseCharacterDialog dialog = new PasswordResetDialog(activityProvider.getActivity(), account, this);
        currentDialog = dialog;
        dialog.show();
        dialog.setOnDismissListener(this);
    }

    private void proceedToParentMode() {
        Activity activity = activityProvider.getActivity();
        if (activity instanceof ProfileSelectorActivity) {
            ((ProfileSelectorActivity) activity).showAdThenProceed(pendingClass != null);
            pendingClass = null;
            return;
        }
        // Elsewhere (the kid home) parent mode opens the class that requestExitTo was given.
        ChimaApplication.getInstance().setProfileAndLaunch(1, activity, false);
        if (pendingClass != null) {
            activity.startActivity(new Intent(activity, pendingClass));
            pendingClass = null;
        }
    }

    public final void dispose() {
        disposing = true;

        // An open dialog resets the state once it is dismissed
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        } else {
            resetState();
        }
    }

    public final void setActivityProvider(ActivityProvider provider) {
        activityProvider = provider;
    }

    public final void requestExit(ParentProfile account) {
        if (!requestPending) {
            // A null account leaves requestPending false and opens nothing, so a later call can
            // still proceed.
            requestPending = account != null;
            if (account != null) {
                if (account.checkPassword("")) {
                    openResetDialog(account);
                } else {
                    ChimaApplication.getInstance().beginDialog(activityProvider.getActivity());
                    BaseCharacterDialog dialog = new PasswordDialog(activityProvider.getActivity(), account, this);
                    currentDialog = dialog;
                    dialog.setOnDismissListener(this);
                }
            }
        }
    }

    public final void requestExitTo(ParentProfile account, Class openerClass) {
        // Stored before requestExit checks requestPending, so a call made while a request is
        // pending still replaces the target class.
        pendingClass = openerClass;

        requestExit(account);
    }

    @Override
    public final void openActivity(Class openerClass) {
        // A target class already set by requestExitTo takes precedence over the one passed here.
        if (pendingClass == null) {
            pendingClass = openerClass;
        }

        onComplete();
    }

    @Override
    public final void onComplete() {
        boolean showIntro = false;
        CommonInformation info = CommonInformation.instance;
        if (info.showIntroDialog) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(info.context);
            // Counter values 0, 1 and 2 are incremented and the intro is shown. At 3 the flag is
            // turned off, and later calls skip this block entirely.
            int counter = prefs.getInt("show_intro_dialog", 0);

            // The intro dialog is shown at most three times
            if (counter >= 3) {
                info.showIntroDialog = false;
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("show_intro_dialog", counter + 1);
                editor.commit();
                info.showIntroDialog = true;
            }
            showIntro = info.showIntroDialog;
        }
        if (showIntro) {
            IntroDialog dialog = new IntroDialog(activityProvider.getActivity());
            currentDialog = dialog;
            dialog.setOnDismissListener(this);
        } else {
            proceedToParentMode();
        }
    }

    @Override
    public final void onForgotPassword(ParentProfile account) {
        openResetDialog(account);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared for every dialog, so a new requestExit is accepted after any dismissal.
        requestPending = false;

        ChimaApplication.getInstance().endDialog(activityProvider.getActivity());

        // Only the intro dialog goes on to parent mode; password dialogs end here.
        if (dialog instanceof IntroDialog) {
            proceedToParentMode();
        }
        // With disposing set, this dismissal finishes the teardown that dispose deferred.
        if (disposing)
            resetState();
    }
}
