/*
 * Runnable wrapper that runs DataStore.deleteOldUsage whenever it is executed.
 */
package com.evvezo.kidsworld;

import com.evvezo.kidsworld.database.DataStore;

final class UsagePurgeTask implements Runnable {
    final ChimaApplication application;

    UsagePurgeTask(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        DataStore.getInstance().deleteOldUsage();
    }
}
