/*
 * Supplies a thumbnail's download URL and the local file name it is saved under.
 */
package com.evvezo.kidsworld.listeners;

public interface ThumbnailSource {

    String localFileName();

    String thumbnailUrl();
}
