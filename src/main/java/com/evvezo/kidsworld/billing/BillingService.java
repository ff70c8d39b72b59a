package com.evvezo.kidsworld.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.MarketBillingService;

/**
 * Asks the store about the subscription and hands its answers to BillingDispatcher. CHECK_STATUS
 * restores the subscription's state; REQUEST_PURCHASE asks the store to sell it. Only a PURCHASED
 * state is passed on, so an unpaid answer changes nothing.
 */
public class BillingService extends Service {
    static final String ACTION_CHECK_STATUS = "com.example.subscriptions.CHECK_STATUS";
    static final String ACTION_REQUEST_PURCHASE = "com.example.subscriptions.REQUEST_PURCHASE";
    static final String SUBSCRIPTION_ID = "subscription";
    static final String ITEM_TYPE_SUBSCRIPTION = "subs";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_REQUEST_PURCHASE.equals(action)) {
            BillingResult result = BillingResult.fromIndex(
                    MarketBillingService.requestPurchase(SUBSCRIPTION_ID, ITEM_TYPE_SUBSCRIPTION));
            BillingDispatcher.dispatchResult(new Purchase(SUBSCRIPTION_ID, ITEM_TYPE_SUBSCRIPTION), result);
            if (result == BillingResult.RESULT_OK) {
                checkStatus();
            }
        } else if (ACTION_CHECK_STATUS.equals(action)) {
            checkStatus();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void checkStatus() {
        PurchaseState state = PurchaseState.fromIndex(MarketBillingService.getPurchaseState(SUBSCRIPTION_ID));
        if (state == PurchaseState.PURCHASED) {
            BillingDispatcher.dispatchPurchase(state, SUBSCRIPTION_ID, System.currentTimeMillis(), null);
        }
    }
}
