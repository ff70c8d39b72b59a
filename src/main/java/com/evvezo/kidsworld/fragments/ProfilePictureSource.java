/*
 * Supplies avatar data to ProfilePictureFragment when its profile is not stored.
 */
package com.evvezo.kidsworld.fragments;

public interface ProfilePictureSource {
    String getAvatarPath();

    boolean isMale();
}
