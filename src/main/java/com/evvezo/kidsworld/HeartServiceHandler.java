/*
 * Handler that stops and restarts ChimaHeartService for the screen receivers. The static
 * ChimaApplication.serviceStopped flag records whether the last action was a stop.
 */
package com.evvezo.kidsworld;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evvezo.kidsworld.services.ChimaHeartService;

final class HeartServiceHandler extends Handler {
    final ChimaApplication application;

    HeartServiceHandler(ChimaApplication application) {
        this.application = application;
    }

    // Message 0 stops the heart service, message 1 restarts it if it was stopped
    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                ChimaApplication.serviceStopped = true;
                application.stopService(new Intent(application, ChimaHeartService.class));
                break;
            case 1:
                // The flag is set only by message 0, so a 1 without an earlier stop does nothing.
                // Repeated 1s start the service at most once per stop.
                if (ChimaApplication.serviceStopped) {
                    application.startService(new Intent(application, ChimaHeartService.class));
                    ChimaApplication.serviceStopped = false;
                }
                break;
            default:
                break;
        }
    }
}
