/*
 * Handles messages for the child registration screen: code 3 registers the child, marks the picker
 * busy and opens the profile selector; other codes are ignored.
 */
package com.evvezo.kidsworld.activities;

import android.os.Handler;
import android.os.Message;

final class RegisterChildHandler extends Handler {

	RegisterChildHandler(RegisterChildActivity activity) {
		super();
		this.activity = activity;
	}

	final RegisterChildActivity activity;

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 3:

			activity.registerChild();
			activity.pickerIdle = false;
			activity.showProfileSelector();

			break;
		}
	}
}
