/*
 * Scheduled task that stops the current timed app and then opens the launcher; exceptions are
 * printed rather than thrown.
 */
package com.evvezo.kidsworld.modes;

import com.evvezo.kidsworld.common.AppUtils;

final class TimeCheckTask implements Runnable {
    final AppTimeManager manager;

    TimeCheckTask(final AppTimeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            AppTimeManager.getInstance().stopCurrentApp();
            AppUtils.openLauncher(manager.context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
