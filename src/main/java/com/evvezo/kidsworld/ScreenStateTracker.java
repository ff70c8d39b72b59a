/*
 * Keeps the setup screen the user is on and stores it by name in the private "currentState"
 * preferences file. The constructor reads the stored value back and saveState writes it, so the
 * stored value only changes when saveState is called after currentState is updated.
 */
package com.evvezo.kidsworld;

import android.content.Context;
import android.content.SharedPreferences;

final class ScreenStateTracker {
    /**
     * Each row begins with a screen, followed by two target screens. In the last row
     * CLIENT_FULLY_REGISTERED points to itself in both cells. Within this class only
     * transitions[0][0] is read, as the default state.
     */
    ScreenState[][] transitions = {
            {ScreenState.WELCOME_SCREEN, ScreenState.REGISTER_PARENT, ScreenState.WELCOME_SCREEN_BACK},

            {ScreenState.REGISTER_OFFLINE, ScreenState.REGISTER_FIRST_CHILD, ScreenState.WELCOME_SCREEN},

            {ScreenState.REGISTER_PARENT, ScreenState.REGISTER_FIRST_CHILD, ScreenState.WELCOME_SCREEN},

            {ScreenState.LOGIN_EXISTING_ACCOUNT, ScreenState.ADD_EXISTING_PROFILES, ScreenState.REGISTER_PARENT},

            {ScreenState.FORGOT_PASSWORD, ScreenState.LOGIN_EXISTING_ACCOUNT, ScreenState.LOGIN_EXISTING_ACCOUNT},

            {ScreenState.ADD_EXISTING_PROFILES, ScreenState.CATEGORIZE_INSTALLED_APPS, ScreenState.ADD_EXISTING_PROFILES},

            {ScreenState.REGISTER_FIRST_CHILD, ScreenState.SUBSCRIBE_TO_GAMELIBRARY, ScreenState.REGISTER_FIRST_CHILD},

            {ScreenState.SUBSCRIBE_TO_GAMELIBRARY, ScreenState.CATEGORIZE_INSTALLED_APPS, ScreenState.SUBSCRIBE_TO_GAMELIBRARY},

            {ScreenState.CATEGORIZE_INSTALLED_APPS, ScreenState.SHOW_DEFAULT_PATTERN, ScreenState.CATEGORIZE_INSTALLED_APPS},

            {ScreenState.SHOW_DEFAULT_PATTERN, ScreenState.CLIENT_FULLY_REGISTERED, ScreenState.SHOW_DEFAULT_PATTERN},

            {ScreenState.CLIENT_FULLY_REGISTERED, ScreenState.CLIENT_FULLY_REGISTERED, ScreenState.CLIENT_FULLY_REGISTERED}

    };

    ScreenState currentState;

    public ScreenStateTracker() {
        SharedPreferences pref = ChimaApplication.getInstance().getSharedPreferences("currentState", Context.MODE_PRIVATE);
        // With nothing stored, the state defaults to WELCOME_SCREEN. A stored name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        currentState = ScreenState.valueOf(pref.getString("currentstate", transitions[0][0].toString()));
    }

    final void saveState() {
        SharedPreferences pref = ChimaApplication.getInstance().getSharedPreferences("currentState", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("currentstate", currentState.toString());
        // commit writes synchronously and returns only once the value is stored.
        editor.commit();
    }
}
