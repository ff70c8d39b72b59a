/*
 * Ringer restriction choices for a child profile; CommonInformation defaults to CANNOT_ANSWER.
 */
package com.evvezo.kidsworld.common;

public enum ChildRingerMode {
	NO_RESTRICTIONS,
	CANNOT_ANSWER,
}
