package com.evvezo.kidsworld.listeners;

/**
 * The implementations shown call these methods on the worker's looper thread, not the main thread.
 */
public interface ResponseCallback {

    /**
     * The callbackTag allows the identification of the request.
     */
    void onSuccess(String response, Object callbackTag);

    /**
     * The callbackTag allows the identification of the request.
     */
    void onError(String errorMessage, Object callbackTag);
}
