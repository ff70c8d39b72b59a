package com.evvezo.kidsworld.modes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.callbacks.ProfileLoadCallback;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.services.ChimaHeartService;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for managing the time left for an app to be run and ensuring that it will be stopped as soon as the time limit is reached.
 */
public final class AppTimeManager implements ProfileLoadCallback {

    final String tag = this.getClass().getSimpleName();
    final String managerName = "StateResumeManager";
    ChildProfile profile;
    private static AppTimeManager instance = null;
    Context context;
    /**
     * Day of month of the last daily reset. The value -1 forces a reset on the first timed start.
     */
    private int lastDayOfMonth = -1;
    AppDownload currentApp = null;
    private long startTime = 0;
    AppCategory currentCategory = AppCategory.entertainment;
    /**
     * Single-thread scheduler. stopCurrentApp replaces it, because a shut-down executor rejects
     * new tasks.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Creates a new AppTimeManager given the context
     *
     * @param context
     */
    private AppTimeManager(final Context context) {
        this.context = context;
        ChimaApplication.getInstance().addProfileLoadCallback(this);
    }

    /**
     * Returns the instance of AppTimeManager
     *
     * @return the instance of app time manager.
     */
    public static AppTimeManager getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    /**
     * Initializes the AppTimeManager with the given context
     *
     * @param context the context to be used
     */
    public static void init(Context context) {
        // Only the first call's context is kept, and later calls change nothing.
        if(instance == null) {
            instance = new AppTimeManager(context);
        }
    }

    /**
     * Resets the daily limits for the given child profile.
     *
     * @param profile the child profile to reset
     */
    public static void resetDailyLimits(ChildProfile profile) {
        // Limits are converted from minutes to seconds, so 30 becomes 1800. Today's day of month
        // is stored with them.
        DataStore ds = ChimaApplication.getInstance().getDataStore();
        ds.updateRemainingTime(profile.getId(), profile.getMaxEduTime() * 60, profile.getMaxCrTime() * 60, profile.getMaxEnTime() * 60, Calendar.getInstance().get(Calendar.DATE));
    }

    private PendingIntent createHeartPendingIntent() {
        Intent intentService = new Intent(context, ChimaHeartService.class);
        // The request code and intent are the same on every call, so FLAG_UPDATE_CURRENT yields
        // one PendingIntent. This lets stopCurrentApp cancel the alarm set here.
        return PendingIntent.getService(context, -1, intentService,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Tries to start the given app as the active app and starts a timer to try to run it as long as is required.
     *
     * @param app
     * @param startedAt
     * @return true if the app will be run
     */
    public final Boolean tryStartApp(AppDownload app, long startedAt) {

        // With no child profile loaded, no app is started.
        if(profile == null) {
            return false;
        }

        //should this app get run? calculate time left and see
        //if launch time within assigned allowed time
        Boolean callSuccess = false;

        // check blocked
        if(profile.isBlockedNow()) {

            //initial state
            if(Calendar.getInstance().get(Calendar.DATE) != lastDayOfMonth) {
                resetDailyLimits(profile);
                lastDayOfMonth = Calendar.getInstance().get(Calendar.DATE);
            }


            //figure out the category and time left
            int seconds = 0;
            // A category outside these three leaves seconds at 0, so the app is not started.
            currentCategory = app.category;
            if(AppCategory.education == app.category) {
                seconds = profile.getRemEduTime();
            } else if(AppCategory.creativity == app.category) {
                seconds = profile.getRemCrTime();
            } else if(AppCategory.entertainment == app.category) {
                seconds = profile.getRemEnTime();
            }

            int secondsUntilChange = profile.getSecondsUntilChange();

            // see if any time is left and if so, start app
            long timetostop = seconds - ((System.currentTimeMillis() - startedAt) / 1000);

            // Both values must be positive. Otherwise nothing is scheduled and false is returned.
            if(timetostop > 0 && secondsUntilChange > 0) {
                // start the timer task
                long timetostopAlarm = Math.min(timetostop, secondsUntilChange);

                // we will set two timers: 1) one using Alarm Manager, and 2) Scheduled Executor that will run the
                // Time Check Task which physically checks and changes apps
                AlarmManager manager =
                        (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                // An RTC alarm fires at wall-clock time without waking the device.
                manager.set(AlarmManager.RTC, System.currentTimeMillis() +
                        1000 * timetostopAlarm, createHeartPendingIntent());

                // 2) Setup scheduled executor to check time and stop the current app
                // Schedule time task for Maximum time that can possibly be on right now
                //this gets triggered when it is time to end
                TimeCheckTask timeCheckTask = new TimeCheckTask(this);
                // First runs after timetostopAlarm seconds, then repeats at that period until
                // stopCurrentApp shuts the scheduler down.
                scheduler.scheduleAtFixedRate(timeCheckTask, timetostopAlarm, timetostopAlarm, TimeUnit.SECONDS);

                // Recorded only after both timers are set. stopCurrentApp acts only when
                // currentApp is set.
                currentApp = app;
                startTime = startedAt;
                callSuccess = true;
            }
        } else {
            ChimaApplication.getInstance().setProfile(-1);
        }
        return callSuccess;
    }

    /**
     * Sets the current profile and resets the daily limits if the last played day of the month differs from the current one.
     *
     * @param profile the profile to be used.
     */
    @Override
    public final void onProfileLoaded(Profile profile) {
        // A parent or missing profile clears the field. tryStartApp then returns false and
        // stopCurrentApp does nothing.
        if(profile == null || profile.isParent()) {
            this.profile = null;
            return;
        }
        this.profile = (ChildProfile) profile;
        final int date = this.profile.getLastPlayedDay();
        // Set before comparing, so tryStartApp won't reset the limits again today.
        lastDayOfMonth = Calendar.getInstance().get(Calendar.DATE);
        if (date != lastDayOfMonth) {
            final int id = this.profile.getId();
            // Reloads the profile from the DataStore by id and resets that copy's limits.
            Profile p = ChimaApplication.getInstance().getDataStore().getProfile(id);
            if (!p.isParent()) {
                resetDailyLimits((ChildProfile) p);
            }
        }
    }

    /**
     * Stops the current application.
     */
    public synchronized final void stopCurrentApp() {
        if(currentApp != null && profile != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createHeartPendingIntent());
            // Cancels the repeating TimeCheckTask. A fresh executor replaces the old one so later
            // starts can schedule.
            scheduler.shutdownNow();
            scheduler = Executors.newScheduledThreadPool(1);
            int timediff = 0;
            if(currentApp != null && profile != null) {
                // Elapsed seconds are rounded to the nearest second, so 89,500 ms gives 90.
                timediff = Math.round((System.currentTimeMillis() - startTime) / 1000.0F);
                int ed = profile.getRemEduTime();
                int cr = profile.getRemCrTime();
                int en = profile.getRemEnTime();

                // Apps with doNotTrackTime keep their remaining time. Their usage is still
                // recorded and the app is still killed.
                if(!currentApp.doNotTrackTime) {
                    // Uses currentCategory from tryStartApp. recordStart does not change it.
                    if(AppCategory.education == currentCategory) {
                        ed = ed - timediff;
                        // Clamped at 0, so an overrun never stores negative time.
                        if(ed < 0) {
                            ed = 0;
                        }
                    } else if(AppCategory.creativity == currentCategory) {
                        cr = cr - timediff;
                        if(cr < 0) {
                            cr = 0;
                        }
                    } else if(AppCategory.entertainment == currentCategory) {
                        en = en - timediff;
                        if(en < 0) {
                            en = 0;
                        }
                    }

                    // Writes all three values and keeps the last played day unchanged.
                    DataStore.getInstance().updateRemainingTime(profile.getId(), ed, cr, en, profile.getLastPlayedDay());
                }
            }

            ChimaApplication.getInstance().trackAppUsage(currentApp.packageName, timediff);

            // currentApp is cleared after the kill, so a repeated stop call does nothing.
            AppUtils.killApp(context, currentApp.packageName);
            currentApp = null;
        }
    }

    /**
     * Records the start time and current application.
     *
     * @param currentApp the current running app.
     * @param startTime  the time that the app was started.
     */
    public final void recordStart(final AppDownload currentApp, final long startTime) {
        // Sets the app and start time without scheduling timers or changing currentCategory.
        this.startTime = startTime;
        this.currentApp = currentApp;
    }
}
