/*
 * After boot, if the device is not yet fully registered and the shared firmware flag is set, the
 * application shows its screen with the receiver's context.
 */
package com.evvezo.kidsworld.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.common.CommonInformation;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ChimaApplication.getInstance().isFullyRegistered() && CommonInformation.instance.isFirmwareVersion)
            ChimaApplication.getInstance().showScreen(context);
    }
}
