/*
 * An abstract listener for billing events that can also launch a purchase's PendingIntent from the
 * given Activity. The constructor uses reflection once to look up the activity's five-argument
 * startIntentSender. sendPendingIntent calls that method when it was found, and otherwise falls
 * back to PendingIntent.send. postPurchaseEvent wraps its arguments in a PurchaseEventTask and
 * posts it to the supplied Handler, so onPurchaseUpdate runs on that handler's thread, not the
 * caller's.
 */
package com.evvezo.kidsworld.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import java.lang.reflect.Method;

public abstract class BillingCallback {
    /**
     * getMethod needs the exact parameter types, including primitive int, to match
     * startIntentSender(IntentSender, Intent, flagsMask, flagsValues, extraFlags).
     */
    private static final Class[] INTENT_SENDER_PARAM_TYPES = { IntentSender.class, Intent.class, int.class, int.class, int.class };
    private final Activity activity;
    /**
     * A single array is refilled and reused on every sendPendingIntent call.
     */
    private Object[] invokeArgs = new Object[5];
    private final Handler handler;
    private Method startIntentSenderMethod;

    public BillingCallback(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        try {
            // If the lookup throws, the field stays null and sendPendingIntent takes the
            // PendingIntent.send branch.
            startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender",
                    INTENT_SENDER_PARAM_TYPES);
        } catch (SecurityException e) {

        } catch (NoSuchMethodException e) {
        }
    }

    final void sendPendingIntent(PendingIntent pendingIntent, Intent intent) {

        if (startIntentSenderMethod != null) {
            try {
                invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = intent;
                // A zero flags mask, zero flag values and zero extra flags leave the intent's
                // flags unchanged.
                invokeArgs[2] = Integer.valueOf(0);
                invokeArgs[3] = Integer.valueOf(0);
                invokeArgs[4] = Integer.valueOf(0);
                startIntentSenderMethod.invoke(activity, invokeArgs);
            } catch (Exception e) {
            }
        } else {
            try {
                // Sends with result code 0 and the given intent as fill-in; a CanceledException is
                // swallowed.
                pendingIntent.send(activity, 0, intent);
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    public abstract void onPurchaseResult(Purchase purchase, BillingResult result);

    final void postPurchaseEvent(PurchaseState purchaseState, String sku, int second, long time, String order_id) {
        handler.post(new PurchaseEventTask(this, purchaseState, sku, second, time, order_id));
    }

    public abstract void onPurchaseUpdate(PurchaseState purchaseState, String sku, String purchaseStateValue);

    public abstract void onBillingResult(BillingResult resultCode);

    public abstract void onConnectionChanged(boolean connected, String billingServiceStandardErrorCode);
}
