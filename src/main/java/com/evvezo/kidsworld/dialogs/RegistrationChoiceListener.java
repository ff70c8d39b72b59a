/*
 * Callbacks for RegistrationChoiceDialog's two buttons; each click calls exactly one of them.
 */
package com.evvezo.kidsworld.dialogs;

public interface RegistrationChoiceListener {
    public void onStartSettings();
    
    public void onRegisterOffline();
}
