/*
 * Reacts to a screen-off broadcast once registration is complete. It returns the user to the
 * profile selector and queues message 0 on heartHandler, which stops the heart service after five
 * seconds.
 */
package com.evvezo.kidsworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.model.ViewMode;
import com.evvezo.kidsworld.modes.AppTimeManager;

final class ScreenOffReceiver extends BroadcastReceiver {
    final ChimaApplication application;

    ScreenOffReceiver(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        CommonInformation commonInfo = CommonInformation.instance;
        // The broadcast is ignored until registration is complete.
        if (ChimaApplication.getInstance().isFullyRegistered()) {
            // In any mode other than ChildMode, the selector opens only when
            // profileSelectorOnScreenOff is set and the keyguard is not secure. In ChildMode,
            // timing of the current app is stopped first, and then the selector always opens.
            if (!(application.mode == ViewMode.ChildMode)) {
                if (commonInfo.profileSelectorOnScreenOff) {
                    if (!AppUtils.isKeyguardSecure(application)) {
                        AppUtils.openProfileSelector(application.getBaseContext());
                    }
                }
            } else {
                AppTimeManager.getInstance().stopCurrentApp();
                AppUtils.openProfileSelector(application.getBaseContext());
            }
            // Because of the 5000 ms delay, an unlock within five seconds cancels this stop:
            // ScreenUnlockReceiver calls removeCallbacksAndMessages(null), which drops the queued
            // message.
            ChimaApplication.heartHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }
}
