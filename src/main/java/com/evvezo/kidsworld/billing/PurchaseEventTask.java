/*
 * A Runnable posted to a BillingCallback's handler that delivers one purchase update. run forwards
 * the state, sku and order id to onPurchaseUpdate.
 */
package com.evvezo.kidsworld.billing;

final class PurchaseEventTask implements Runnable {
    final BillingCallback owner;
    final PurchaseState state;
    final String sku;
    final int second;
    final long time;
    final String order_id;

    PurchaseEventTask(BillingCallback owner, PurchaseState state, String sku, int second, long time, String order_id) {
        this.owner = owner;
        this.state = state;
        this.sku = sku;
        this.second = second;
        this.time = time;
        this.order_id = order_id;
    }

    public final void run() {
        owner.onPurchaseUpdate(state, sku, order_id);

    }

}
