/*
 * Usage event kinds; UsageEvent stores the chosen constant's name as its eventType string.
 */
package com.evvezo.kidsworld.model;

public enum EventType {
    APP_LAUNCH,
    APP_START_FAILED_NO_TIME,
    DEVICE_SCREEN_OFF,
    DEVICE_SCREEN_ON,
    DEV
}
