package com.evvezo.kidsworld.callbacks;

import com.evvezo.kidsworld.model.Profile;

/**
 * The contract for callbacks made to profile load listeners
 */
public interface ProfileLoadCallback {
    /**
     * Notifies the listener that a profile is available
     * @param profile the loaded profile
     */
    public abstract void onProfileLoaded(Profile profile);
}
