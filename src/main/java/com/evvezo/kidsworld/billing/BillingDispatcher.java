/*
 * Static relay from billing code to a single registered BillingCallback. Each dispatch method does
 * nothing while no listener is set. Only dispatchPurchase moves to a new thread, where
 * PurchaseNotifyTask reads the listener under the class lock that setListener and clearListener
 * also take.
 */
package com.evvezo.kidsworld.billing;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingDispatcher {
    /**
     * Package-visible so that PurchaseNotifyTask can read it while holding the
     * BillingDispatcher.class lock.
     */
    static BillingCallback listener;

    public static synchronized void clearListener() {
        listener = null;
    }

    public static void sendPendingIntent(PendingIntent pendingIntent, Intent intent) {
        if (listener != null)
            listener.sendPendingIntent(pendingIntent, intent);
    }

    public static void dispatchResult(Purchase purchase, BillingResult result) {
        if (listener != null)
            listener.onPurchaseResult(purchase, result);
    }

    public static void dispatchPurchase(PurchaseState purchaseState, String text, long time, String order_id) {
        new Thread(new PurchaseNotifyTask(purchaseState, text, time, order_id))
                .start();
    }

    public static void dispatchBillingResult(BillingResult resultCode) {
        if (listener != null)
            listener.onBillingResult(resultCode);
    }

    public static synchronized void setListener(BillingCallback pListener) {
        listener = pListener;
    }

    public static void dispatchConnection(boolean success, String wat) {
        if (listener != null)
            listener.onConnectionChanged(success, wat);
    }
}
