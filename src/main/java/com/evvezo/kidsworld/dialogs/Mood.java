package com.evvezo.kidsworld.dialogs;

/**
 * List all the possible moods for the Eddy/Paddy characters.
 * 
 */
public enum Mood {
    
    /**
     * Dialogs switch on these values, and any value they don't match shows the neutral image.
     */
    UPSET, DISAPPOINTED, NEUTRAL, HAPPY, VERY_HAPPY;
}
