/*
 * Response callback: on success it deletes stored insights older than the Long passed back; an
 * error deletes nothing.
 */
package com.evvezo.kidsworld;

import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.listeners.ResponseCallback;

final class InsightsSentListener implements ResponseCallback {
    final ChimaApplication application;

    InsightsSentListener(ChimaApplication application) {
        this.application = application;
    }

    @Override
    public final void onSuccess(String key, Object value) {
        // A null or non-Long value skips the deletion. The Long is used as the cutoff for
        // deleteInsightsBefore.
        if (value != null && value instanceof Long) {
            long retrievedValue = (Long) value;
            DataStore dataStore = DataStore.getInstance();
            dataStore.deleteInsightsBefore(retrievedValue);
        }
    }

    @Override
    public final void onError(String key, Object value) {
    }
}
