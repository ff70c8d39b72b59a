package com.evvezo.kidsworld;

import com.evvezo.kidsworld.listeners.ResponseCallback;

final class ClearListenerTask implements Runnable {
    final ChimaApplication application;

    ClearListenerTask(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        // The cast fixes which clearData overload a null argument binds to.
        application.clearData((ResponseCallback) null);
    }
}
