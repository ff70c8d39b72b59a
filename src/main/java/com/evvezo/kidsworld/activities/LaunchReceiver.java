/*
 * Handles one broadcast that names a launch target, opens the camera or the gallery through the
 * host, then unregisters itself. The receiver acts at most once per registration.
 */
package com.evvezo.kidsworld.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that launches the camera or the gallery on request and then unregisters itself.
 */
final class LaunchReceiver extends BroadcastReceiver {

	final ProfilePicGridActivity host;

	LaunchReceiver(ProfilePicGridActivity host) {
		this.host = host;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Enum.valueOf throws if the "appToLaunch" extra is missing or is not exactly CAMERA or
		// GALLERY. In that case the unregister step below is not reached.
		LaunchTarget appToLaunch = LaunchTarget.valueOf(intent.getStringExtra("appToLaunch"));

		if (appToLaunch == LaunchTarget.CAMERA) {
			host.launchCamera();
		}
		else if (appToLaunch == LaunchTarget.GALLERY) {
			host.launchGallery();
		}

		// Unregisters through LocalBroadcastManager, using the host as the context.
		android.support.v4.content.LocalBroadcastManager.getInstance(host).unregisterReceiver(this);
	}
}
