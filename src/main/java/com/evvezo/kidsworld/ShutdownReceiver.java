/*
 * On a QUICKBOOT_POWEROFF or ACTION_SHUTDOWN broadcast, stops the current app in AppTimeManager
 * before power-off. A CLOSE_SYSTEM_DIALOGS broadcast only reads the application's tag into a
 * local.
 */
package com.evvezo.kidsworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.modes.AppTimeManager;

final class ShutdownReceiver extends BroadcastReceiver {
    final ChimaApplication application;

    ShutdownReceiver(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF") || intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
            AppTimeManager.getInstance().stopCurrentApp();
        } else if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
            String reason = application.tag;
        }
    }
}
