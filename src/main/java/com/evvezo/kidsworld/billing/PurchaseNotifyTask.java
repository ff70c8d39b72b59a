/*
 * Runs on a fresh thread started by dispatchPurchase, turning the purchase state into a quantity
 * and forwarding it to the current listener.
 */
package com.evvezo.kidsworld.billing;

final class PurchaseNotifyTask implements Runnable {

    final PurchaseState state;
    final String sku;
    final long time;
    final String extra;

    PurchaseNotifyTask(PurchaseState purchaseState, String sku, long time, String extra) {
        this.state = purchaseState;
        this.sku = sku;
        this.time = time;
        this.extra = extra;
    }

    public final void run() {
        int quantity = 0;
        // PURCHASED gives quantity 1; CANCELED and REFUNDED give 0.
        if (this.state == PurchaseState.PURCHASED) {
            quantity = 1;
        }
        // The class lock stops setListener or clearListener from changing the listener between the
        // null check and the call.
        synchronized (BillingDispatcher.class) {
            if (BillingDispatcher.listener != null)
                BillingDispatcher.listener.postPurchaseEvent(this.state, this.sku, quantity, this.time, this.extra);
        }
    }
}
