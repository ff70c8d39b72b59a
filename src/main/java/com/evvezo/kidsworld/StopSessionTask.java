package com.evvezo.kidsworld;

import com.evvezo.kidsworld.database.DataStore;

final class StopSessionTask implements Runnable {
    final ChimaApplication application;

    StopSessionTask(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        // Deletion runs on whichever thread executes this task.
        DataStore.getInstance().deleteOldUsage();
    }
}
