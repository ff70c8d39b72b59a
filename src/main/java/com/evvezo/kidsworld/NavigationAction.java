/*
 * Navigation actions; four of them have case numbers in EnumSwitchMaps.
 */
package com.evvezo.kidsworld;

public enum NavigationAction {
    NEXT, BACK, LOGIN_EXISTING, FORGOT_PASSWORD, REGISTER_OFFLINE, ADD_CHILD
}
