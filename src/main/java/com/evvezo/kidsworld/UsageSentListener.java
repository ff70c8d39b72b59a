/*
 * Response callback that, on success, deletes stored usage before the cutoff fixed at construction
 * and ignores the callback's own arguments; an error deletes nothing.
 */
package com.evvezo.kidsworld;

import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.listeners.ResponseCallback;

final class UsageSentListener implements ResponseCallback {
    final ChimaApplication application;
    final long value;

    UsageSentListener(ChimaApplication application, long value) {
        this.application = application;
        this.value = value;
    }

    @Override
    public final void onSuccess(String key, Object object) {
        DataStore.getInstance().deleteUsageBefore(value);
    }

    @Override
    public final void onError(String key, Object object) {
    }
}
