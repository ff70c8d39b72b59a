package com.evvezo.kidsworld.activities;

import android.telephony.PhoneStateListener;

/**
 * Listens to changes in the call state. A ringing call is passed to the activity; once the call
 * is over, listening stops and the activity is sent to the background after a delay.
 *
 */
final class CallStateListener extends PhoneStateListener {

	final PhonecallOverlayActivity activity;
	private String tag;
	/**
	 * Set on ringing and kept through an answered call, since state 2 is not handled.
	 */
	boolean ringing;

	private CallStateListener(PhonecallOverlayActivity arg0) {
		super();
		tag = "PhoneCallListener";
		ringing = false;
		activity = arg0;
	}

	CallStateListener(PhonecallOverlayActivity arg0, byte arg1) {
		this(arg0);
	}

	@Override
	public final void onCallStateChanged(int currentState, String number) {
		// 0 is CALL_STATE_IDLE and 1 is CALL_STATE_RINGING. Idle counts only after ringing.
		switch (currentState) {
		case 0:
			if (ringing) {
				ringing = false;
				// Listening with 0 stops all callbacks; the references are dropped and message 0
				// goes out after one second.
				activity.telephonyManager.listen(activity.callStateListener, 0);
				activity.callStateListener = null;
				activity.telephonyManager = null;
				activity.handler.sendEmptyMessageDelayed(0, 1000L);
			}
			break;

		case 1:
			ringing = true;
			activity.showContactInfo(number);
			break;
		}
	}
}
