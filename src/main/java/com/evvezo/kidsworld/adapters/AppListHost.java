/*
 * Marker interface that AppLaunchAdapter requires its Context to implement.
 */
package com.evvezo.kidsworld.adapters;

public interface AppListHost {
}
