package com.evvezo.kidsworld.activities;

import android.os.Handler;
import android.os.Message;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.dialogs.MessageDialog;

/**
 * Handler class that handles the results of a login attempt.
 * 
 */
final class LoginHandler extends Handler {
	final LoginExistingAccountActivity activity;

	LoginHandler(LoginExistingAccountActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Other codes are ignored and leave the progress shown.
		switch (msg.what) {
		case LoginExistingAccountActivity.MSG_LOGIN_FAILED:
		case LoginExistingAccountActivity.MSG_NETWORK_ERROR:
			LoginExistingAccountActivity.dismissProgress(activity);
			// No dialog is shown once the activity has stopped.
			if (!activity.stopped) {
				MessageDialog dialog = new MessageDialog(activity);
				dialog.setMessage(activity.getString(R.string.login_error));
				dialog.show();
			}
			// Clearing the flag allows another submit; success and MSG_NO_PROFILES do not clear it here.
			activity.submitting = false;
			break;

		case LoginExistingAccountActivity.MSG_HAS_PROFILES:
			LoginExistingAccountActivity.dismissProgress(activity);
			LoginExistingAccountActivity.continueToProfiles(activity);
			break;

		case LoginExistingAccountActivity.MSG_NO_PROFILES:
			LoginExistingAccountActivity.dismissProgress(activity);
			LoginExistingAccountActivity.continueToAddChild(activity);
			break;
		}
	}
}
