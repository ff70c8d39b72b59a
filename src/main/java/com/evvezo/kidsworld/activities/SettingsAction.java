/*
 * Settings actions: editing bookmarks, viewing a child's progress and setting timers.
 */
package com.evvezo.kidsworld.activities;

public enum SettingsAction {

	EDIT_BOOKMARKS, VIEW_CHILD_PROGRESS, SET_TIMERS;
}
