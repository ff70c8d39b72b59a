package com.evvezo.kidsworld;

import com.evvezo.kidsworld.model.ViewMode;

/**
 * Each array maps an enum constant's ordinal to a case number from 1 upward; an unmapped constant
 * reads as 0 and falls to a switch default.
 */
final class EnumSwitchMaps {
    /**
     * NEXT and BACK get no case number, so they fall through to the default branch.
     */
    static final int[] $SwitchMap$com$evvezo$kidsworld$NavigationAction = new int[NavigationAction.values().length];
    static final int[] $SwitchMap$com$evvezo$kidsworld$model$ViewMode;
    static final int[] $SwitchMap$com$evvezo$kidsworld$ScreenState;

    static {
        // Each catch lets this class still load if a named constant is later removed from its
        // enum.
        try {
            $SwitchMap$com$evvezo$kidsworld$NavigationAction[NavigationAction.LOGIN_EXISTING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$NavigationAction[NavigationAction.FORGOT_PASSWORD.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$NavigationAction[NavigationAction.REGISTER_OFFLINE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$NavigationAction[NavigationAction.ADD_CHILD.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Lookups go through ordinal() at run time, so reordering an enum keeps the mapping
        // correct.
        $SwitchMap$com$evvezo$kidsworld$model$ViewMode = new int[ViewMode.values().length];
        try {
            $SwitchMap$com$evvezo$kidsworld$model$ViewMode[ViewMode.ProfileSelection.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$model$ViewMode[ViewMode.ParentMode.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$model$ViewMode[ViewMode.ChildMode.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // SET_SELF_AS_HOME has a case number here but no row in the transition table.
        $SwitchMap$com$evvezo$kidsworld$ScreenState = new int[ScreenState.values().length];
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.WELCOME_SCREEN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.REGISTER_OFFLINE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.REGISTER_PARENT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.LOGIN_EXISTING_ACCOUNT.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.ADD_EXISTING_PROFILES.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.FORGOT_PASSWORD.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.REGISTER_FIRST_CHILD.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.CATEGORIZE_INSTALLED_APPS.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.SHOW_DEFAULT_PATTERN.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.SUBSCRIBE_TO_GAMELIBRARY.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.SET_SELF_AS_HOME.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.CLIENT_FULLY_REGISTERED.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$evvezo$kidsworld$ScreenState[ScreenState.WELCOME_SCREEN_BACK.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {}
    }
}
