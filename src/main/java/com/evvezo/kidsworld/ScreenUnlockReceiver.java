/*
 * Reacts to an unlock broadcast after registration. It drops every pending heartHandler message,
 * including the delayed stop queued at screen-off, and posts message 1 so the heart service
 * restarts if it was stopped.
 */
package com.evvezo.kidsworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.model.ViewMode;

final class ScreenUnlockReceiver extends BroadcastReceiver {
    final ChimaApplication application;

    ScreenUnlockReceiver(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (application.isFullyRegistered()) {
            // In ParentMode without profileSelectorOnScreenOff nothing happens here, so a queued
            // stop still goes ahead.
            if (application.getMode() != ViewMode.ParentMode || CommonInformation.instance.profileSelectorOnScreenOff) {
                ChimaApplication.heartHandler.removeCallbacksAndMessages(null);
                ChimaApplication.heartHandler.sendEmptyMessage(1);
            }
        }
    }
}
