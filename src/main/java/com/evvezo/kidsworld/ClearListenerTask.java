package com.evvezo.kidsworld;

import com.evvezo.kidsworld.listeners.ResponseCallback;

final class ClearListenerTask implements Runnable {
    final ChimaApplication application;

    ClearListenerTask(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        // The periodic sync has no listener.
        application.syncWithServer((ResponseCallback) null);
    }
}
