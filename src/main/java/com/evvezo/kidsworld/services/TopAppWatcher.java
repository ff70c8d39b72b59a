/*
 * Polls the foreground task about once a second. Outside parent mode, it kills any top package
 * found in neither the allowed set nor the service's temporary list, then relaunches the current
 * profile. The service supplies the allowed set before the thread starts, and stopWatching ends
 * the loop.
 */
package com.evvezo.kidsworld.services;

import android.app.ActivityManager;
import android.content.Context;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.model.ViewMode;

import java.util.HashSet;
import java.util.List;

final public class TopAppWatcher extends Thread {
    HashSet allowed;
    /**
     * Set from another thread by stopWatching and checked once per pass, after the sleep.
     */
    boolean stopped = false;

    TopAppWatcher() {
    }

    final public void stopWatching() {
        stopped = true;
        // Interrupting wakes the sleep early, so the loop sees stopped on the current pass instead
        // of after a full second.
        interrupt();
    }

    final public void setAllowedPackages(HashSet set) {
        allowed = set;
    }

    final public void run() {
        while (true) {
            ActivityManager ams = (ActivityManager) ChimaApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Only the topmost task is requested; if none is returned, topPackage stays null and
            // goes through the same membership checks.
            List runningTasks = ams.getRunningTasks(1);
            String topPackage = null;
            if (runningTasks != null && runningTasks.size() != 0)
                topPackage = ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity.getPackageName();
            // If we're not in parent mode and the top package is not allowed, kill it and go back to the profile.
            if (ChimaApplication.getInstance().getMode() != ViewMode.ParentMode && (allowed == null || !allowed.contains(topPackage))) {
                if (!ChimaHeartService.tempAllowedPackages.contains(topPackage)) {
                    AppUtils.killApp(ChimaApplication.getInstance(), topPackage);
                    ChimaApplication.getInstance().setProfileAndLaunch(ChimaApplication.getInstance().getCurrentProfileId(), ChimaApplication.getInstance(), true);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return;
            }
        }
    }
}
