package com.evvezo.kidsworld.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.activities.PhonecallOverlayActivity;
import com.evvezo.kidsworld.common.ChildRingerMode;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.model.ViewMode;

/**
 * Receives phone state broadcasts. If the device is in child mode, the child may not answer calls
 * and a phone call arrives, it shows an overlay on screen after a short delay.
 */
public class PhoneCallReceiver extends BroadcastReceiver {
	private final long ringDelayMillis = 1000;
	private String tag = "PhoneCallListener";
	private Handler overlayHandler = new CallOverlayHandler(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			boolean shouldOverlay = (ChimaApplication.getInstance().isFullyRegistered()
					&& ChimaApplication.getInstance().getMode() != ViewMode.ParentMode
					&& CommonInformation.instance.childRingerMode == ChildRingerMode.CANNOT_ANSWER);

			if (shouldOverlay) {
				Message m = overlayHandler.obtainMessage(1, context);
				overlayHandler.sendMessageDelayed(m, ringDelayMillis);
			}
		}
	}

	static void showOverlay(Context context) {
		Intent intent = new Intent(context, PhonecallOverlayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
