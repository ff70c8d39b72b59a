/*
 * Runs the background watcher that limits the foreground to allowed packages. onCreate builds the
 * allowed set from any resume package, the app itself and the camera, phone and dialer packages,
 * then hands it to a TopAppWatcher thread and starts it. onDestroy stops that thread. Start
 * commands add packages to the static temporary list, which the watcher reads directly, or clear
 * it: 3 allows and launches a package, 2 allows it and may broadcast locally, and 1 resets.
 */
package com.evvezo.kidsworld.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.evvezo.kidsworld.model.ResumeState;

import java.util.ArrayList;
import java.util.HashSet;

public class ChimaHeartService extends Service {

    HashSet allowedPackages;
    TopAppWatcher watchThread;
    private ArrayList defaultAllowed;
    /**
     * Static so the watcher thread can read it without a service reference; a reset replaces the
     * list, and the watcher reaches the new one through this field.
     */
    static ArrayList tempAllowedPackages = new ArrayList(1);

    private static void addTempAllowed(String packageName) {
        tempAllowedPackages.add(packageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        watchThread = new TopAppWatcher();
        allowedPackages = new HashSet();
        ResumeState resumeState = new ResumeState(this);
        // A saved resume state lets the package that was in use keep running after the service is
        // created again.
        if (resumeState.shouldResume()) {
            allowedPackages.add(resumeState.getPackageName());
        }
        // Recreated empty on each create, so the addAll below copies nothing; temporary packages
        // reach the watcher only through the static field it checks separately.
        tempAllowedPackages = new ArrayList();
        defaultAllowed = new ArrayList<String>();
        defaultAllowed.add(this.getPackageName());
        defaultAllowed.add("com.android.camera");
        defaultAllowed.add("com.android.phone");
        defaultAllowed.add("com.google.android.dialer");///for Phone dialer.
        allowedPackages.addAll(defaultAllowed);

        ///Adding temp allowed packages to the allowed list.
        allowedPackages.addAll(tempAllowedPackages);
        // The watcher keeps this same set object rather than a copy.
        watchThread.setAllowedPackages(allowedPackages);
        watchThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        watchThread.stopWatching();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing COMMAND gives -1, which falls to default and does nothing.
            int command = intent.getIntExtra("COMMAND", -1);
            String packageName = intent.getStringExtra("packageName");
            switch (command) {
                case 3:
                    // allow the app and launch it
                    addTempAllowed(packageName);
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // The package stays temporarily allowed even when it has no launcher activity.
                    if (launchIntent == null) {
                        break;
                    }
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchIntent);
                    break;
                case 2:
                    // allow the app temporarily, optionally telling listeners about it
                    boolean informWhenStarted = intent.getBooleanExtra("informWhenStarted", false);
                    addTempAllowed(packageName);
                    if (informWhenStarted) {
                        Intent i = new Intent("com.evvezo.kidsworld.actions.allowedapp");
                        i.putExtra("packageName", packageName);
                        i.putExtra("appToLaunch", intent.getStringExtra("appToLaunch"));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    }
                    break;
                case 1:
                    // reset the temporarily allowed apps
                    tempAllowedPackages = new ArrayList();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent that the check above tolerates.
        return START_STICKY;
    }
}
