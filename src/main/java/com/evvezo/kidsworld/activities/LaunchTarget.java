package com.evvezo.kidsworld.activities;

/**
 * The app to launch: the camera or the gallery.
 */
public enum LaunchTarget {
	/**
	 * Constant names must match the appToLaunch extra exactly, since valueOf is case-sensitive.
	 */
	CAMERA, GALLERY
}
