package com.evvezo.kidsworld.view;

/**
 * How LockUnlockPatternView draws the current pattern.
 */
public enum PatternDisplayMode {
    Correct,
    Wrong
}
