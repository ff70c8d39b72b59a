package com.evvezo.kidsworld.activities;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listens to changes in the call state. A ringing call is passed to the activity; once the call
 * is over, listening stops and the activity is sent to the background after a delay.
 *
 */
final class CallStateListener extends PhoneStateListener {

	final PhonecallOverlayActivity activity;
	private String tag;
	/**
	 * Set on ringing and kept through an answered call, since CALL_STATE_OFFHOOK is not handled.
	 */
	boolean ringing;

	CallStateListener(PhonecallOverlayActivity activity) {
		super();
		tag = "PhoneCallListener";
		ringing = false;
		this.activity = activity;
	}

	@Override
	public final void onCallStateChanged(int currentState, String number) {
		// Idle counts only after ringing.
		switch (currentState) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (ringing) {
				ringing = false;
				// Listening with LISTEN_NONE stops all callbacks; the references are dropped and
				// message 0 goes out after one second.
				activity.telephonyManager.listen(activity.callStateListener, PhoneStateListener.LISTEN_NONE);
				activity.callStateListener = null;
				activity.telephonyManager = null;
				activity.handler.sendEmptyMessageDelayed(0, 1000L);
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			ringing = true;
			activity.showContactInfo(number);
			break;
		}
	}
}
