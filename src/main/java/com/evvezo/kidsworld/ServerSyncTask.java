/*
 * Runs one server sync with no listener, on whichever thread or handler executes this Runnable.
 */
package com.evvezo.kidsworld;

final class ServerSyncTask implements Runnable {
    final ChimaApplication application;

    ServerSyncTask(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        // The periodic sync has no listener.
        application.syncWithServer(null);
    }
}
