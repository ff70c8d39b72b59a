/*
 * Passes update results to the help settings screen: code 1 refreshes the update status, code 0
 * shows an error, and other codes are ignored.
 */
package com.evvezo.kidsworld.activities;

import android.os.Handler;
import android.os.Message;

import com.evvezo.kidsworld.R;

final class SettingsHelpHandler extends Handler {

	SettingsHelpHandler(SettingsHelpActivity activity) {
		super();
		this.activity = activity;
	}

	final SettingsHelpActivity activity;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 1:
			activity.refreshUpdateStatus();
			break;

		case 0:
			// Falls back to a generic update error text when the message carries no string.
			String error = (String) msg.obj;

			if (error == null) {
				error = activity.getString(R.string.settings_help_update_error);
			}

			activity.setUpdateProgress(error, false);
			break;

		default:
			break;
		}
	}
}
