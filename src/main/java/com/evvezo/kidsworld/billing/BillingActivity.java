/*
 * Subclasses supply the layout and may override setupContent or onBillingFinished to show the paid
 * state. A click starts BillingService with the purchase action. The service's answers come back
 * through BillingDispatcher to the SubscriptionCallback built in onCreate. Of that callback's four
 * methods, only onPurchaseUpdate acts.
 */
package com.evvezo.kidsworld.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.evvezo.kidsworld.R;

/**
 * Base of the subscription screens. The subscribe button asks BillingService to buy the
 * subscription; once the store reports it PURCHASED, onBillingFinished runs. The listener is set
 * only between onStart and onStop.
 */
public abstract class BillingActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Protected so subclasses can restyle or hide it; it stays null until onCreate has run
     * findViewById.
     */
    protected Button subscribeButton;
    private BillingCallback billingCallback;

    protected abstract int getLayoutResId();

    /** Shows the subscribed state; called by the default onBillingFinished. */
    protected void setupContent() {
    }

    /**
     * A subclass that overrides this without calling super skips setupContent.
     */
    protected void onBillingFinished() {
        setupContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // The subclass layout must contain a Button with id subTry; otherwise this cast or the
        // next line fails.
        subscribeButton = (Button) findViewById(R.id.subTry);
        subscribeButton.setOnClickListener(this);
        // The Handler is created on the thread that runs onCreate, which for an activity is the
        // main thread.
        billingCallback = new SubscriptionCallback(this, new Handler());
    }

    @Override
    protected void onStart() {
        super.onStart();
        BillingDispatcher.setListener(billingCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BillingDispatcher.clearListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subTry:
                // The service reports the outcome through BillingDispatcher, not as a result
                // returned to this activity.
                Intent intent = new Intent(this, BillingService.class);
                intent.setAction(BillingService.ACTION_REQUEST_PURCHASE);
                startService(intent);
                break;
        }
    }

    private final class SubscriptionCallback extends BillingCallback {
        SubscriptionCallback(BillingActivity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onPurchaseResult(Purchase purchase, BillingResult result) {
        }

        @Override
        public void onPurchaseUpdate(PurchaseState purchaseState, String sku, String purchaseStateValue) {
            // Any other state leaves the screen unchanged.
            if (purchaseState == PurchaseState.PURCHASED) {
                onBillingFinished();
            }
        }

        @Override
        public void onBillingResult(BillingResult resultCode) {
        }

        @Override
        public void onConnectionChanged(boolean connected, String billingServiceStandardErrorCode) {
        }
    }
}
