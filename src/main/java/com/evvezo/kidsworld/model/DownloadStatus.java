/*
 * Download states; AppDownload stores them by name and reads them back with valueOf.
 */
package com.evvezo.kidsworld.model;

public enum DownloadStatus {
    notstarted, downloading, downloaded, installed, updating
}
