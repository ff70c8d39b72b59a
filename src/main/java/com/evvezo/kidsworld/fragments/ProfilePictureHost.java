package com.evvezo.kidsworld.fragments;

/**
 * Implemented by hosts of ProfilePictureFragment when profileExists is true; getProfileId must
 * name a profile in DataStore.
 */
public interface ProfilePictureHost {

    int getProfileId();

    /**
     * @return the drawable resource for the avatar area, or 1 for none
     */
    public abstract int getDefaultPictureRes();
}
