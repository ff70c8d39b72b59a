package com.evvezo.kidsworld.modes;

/**
 * download completion callback listener
 */
public interface DownloadCallback {
    /**
     * called when a download has finished.
     */
    void onDownloadFinished();
}
