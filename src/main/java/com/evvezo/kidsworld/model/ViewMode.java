/*
 * The app's current mode, which getMode reports: parent, child or profile selection.
 */
package com.evvezo.kidsworld.model;

public enum ViewMode {
    ParentMode, ChildMode, ProfileSelection
}
