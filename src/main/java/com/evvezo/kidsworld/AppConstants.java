/*
 * Empty holder class for application-wide constants; it declares no members.
 */
package com.evvezo.kidsworld;

public final class AppConstants {
}
