package com.evvezo.kidsworld.receivers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the phone call overlay for the context carried by a delayed message.
 */
final class CallOverlayHandler extends Handler {
	final PhoneCallReceiver owner;

	CallOverlayHandler(PhoneCallReceiver owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message m) {
		PhoneCallReceiver.showOverlay((Context) m.obj);
	}
}
