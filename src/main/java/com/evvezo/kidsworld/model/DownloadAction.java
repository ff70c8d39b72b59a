/*
 * Names the two download actions, install and remove, as lower-case constants.
 */
package com.evvezo.kidsworld.model;

public enum DownloadAction {
    install, remove
}
