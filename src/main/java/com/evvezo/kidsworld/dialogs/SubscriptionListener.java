/*
 * Callback for SubscriptionConfirmDialog, invoked when the user chooses to try now.
 */
package com.evvezo.kidsworld.dialogs;

public interface SubscriptionListener {

    public abstract void onTryNow();
}
