/*
 * Setup screens. ScreenStateTracker stores the current one by name, so renaming a constant makes
 * stored names fail to load.
 */
package com.evvezo.kidsworld;

public enum ScreenState {
    WELCOME_SCREEN,
    WELCOME_SCREEN_BACK,
    REGISTER_OFFLINE,
    REGISTER_PARENT,
    LOGIN_EXISTING_ACCOUNT,
    ADD_EXISTING_PROFILES,
    FORGOT_PASSWORD,
    REGISTER_FIRST_CHILD,
    SUBSCRIBE_TO_GAMELIBRARY,
    CATEGORIZE_INSTALLED_APPS,
    SHOW_DEFAULT_PATTERN,

    SET_SELF_AS_HOME,
    CLIENT_FULLY_REGISTERED
}
