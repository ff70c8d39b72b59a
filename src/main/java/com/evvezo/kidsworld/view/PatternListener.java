package com.evvezo.kidsworld.view;

import java.util.List;

/**
 * Told by LockUnlockPatternView when a drawn pattern is finished.
 */
public interface PatternListener {

    /**
     * @param pattern the cell indexes (Integer 0-8, row by row) in the order they were drawn
     */
    void onPatternDetected(List pattern);
}
