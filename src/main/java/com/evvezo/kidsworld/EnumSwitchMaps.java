/*
 * Lookup tables that turn enum constants into small case numbers that a switch can branch on, one
 * int array per enum, indexed by the constant's ordinal. The static initializer fills all three
 * tables once, when the class is first loaded. Constants given no number keep the array default of
 * 0. Each number is set inside its own try block that catches NoSuchFieldError. If a listed
 * constant no longer exists in its enum, that single slot stays 0 and the class still loads.
 */
package com.evvezo.kidsworld;

import com.evvezo.kidsworld.model.ViewMode;

final class EnumSwitchMaps {
    /**
     * Sized from values().length, so every ordinal is a valid index. NEXT (ordinal 0) and BACK
     * (ordinal 1) get no number and stay 0, while LOGIN_EXISTING at ordinal 2 gets case 1.
     */
    static final int[] navigationActionCases = new int[NavigationAction.values().length];
    static final int[] viewModeCases;
    static final int[] screenStateCases;

    static {
        try {
            navigationActionCases[NavigationAction.LOGIN_EXISTING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            navigationActionCases[NavigationAction.FORGOT_PASSWORD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            navigationActionCases[NavigationAction.REGISTER_OFFLINE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            navigationActionCases[NavigationAction.ADD_CHILD.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Sized the same way as the others, so each ViewMode ordinal can be looked up. Modes other
        // than the three listed map to 0.
        viewModeCases = new int[ViewMode.values().length];
        try {
            viewModeCases[ViewMode.ProfileSelection.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            viewModeCases[ViewMode.ParentMode.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            viewModeCases[ViewMode.ChildMode.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // SET_SELF_AS_HOME has a case number here but no row in the transition table.
        screenStateCases = new int[ScreenState.values().length];
        // Case numbers do not follow declaration order. SUBSCRIBE_TO_GAMELIBRARY is ordinal 8 and
        // gets 10, CATEGORIZE_INSTALLED_APPS is ordinal 9 and gets 8, and WELCOME_SCREEN_BACK is
        // ordinal 1 and gets 13. Adding a ScreenState constant leaves it at 0 until a line is
        // added here.
        try {
            screenStateCases[ScreenState.WELCOME_SCREEN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.REGISTER_OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.REGISTER_PARENT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.LOGIN_EXISTING_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.ADD_EXISTING_PROFILES.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.FORGOT_PASSWORD.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.REGISTER_FIRST_CHILD.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.CATEGORIZE_INSTALLED_APPS.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.SHOW_DEFAULT_PATTERN.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.SUBSCRIBE_TO_GAMELIBRARY.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.SET_SELF_AS_HOME.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.CLIENT_FULLY_REGISTERED.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            screenStateCases[ScreenState.WELCOME_SCREEN_BACK.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
    }
}
