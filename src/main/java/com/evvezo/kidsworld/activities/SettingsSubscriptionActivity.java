/*
 * Shows the account-status settings screen on top of BillingActivity, supplying the layout and the
 * content through getLayoutResId and setupContent. Each resume asks BillingService to check the
 * subscription status. When CommonInformation.syncFlag is 0 at that point, the screen shows the
 * account information line with the other subscription lines and the subscribe button hidden. The
 * same flag picks the help text and the screen name sent to analytics: 0 is reported as
 * Registered, any other value as Unregistered.
 */
package com.evvezo.kidsworld.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.billing.BillingActivity;
import com.evvezo.kidsworld.billing.BillingService;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class SettingsSubscriptionActivity extends BillingActivity implements View.OnClickListener {

    /**
     * Shows the account information line and hides the subscription details.
     */
    private void showAccountInformation() {

        TextView subscriptionLine1 = (TextView) findViewById(R.id.subscription_line_1);
        String loginMessage = getString(R.string.account_information);

        subscriptionLine1.setText(loginMessage);

        ((TextView) findViewById(R.id.subscription_line_2)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.subscription_line_3)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.subscription_line_4)).setVisibility(View.GONE);

        Button subscribeButton = (Button) findViewById(R.id.subTry);
        subscribeButton.setVisibility(View.GONE);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.settings_subscription_layout;
    }

    @Override
    protected final void setupContent() {
        showAccountInformation();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the SettingsActivity below, or starts one, and finishes this screen.
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // The base class sees every click first; only the help button is handled here, and other
        // ids do nothing further.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.settings_title_fragment_help_button:
                if (CommonInformation.instance.syncFlag == 0) {
                    AppUtils.showMessageRes(R.string.account_status_subscribed_help, this);
                } else {
                    AppUtils.showMessageRes(R.string.account_status_unsubscribed_help, this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A status check is requested from BillingService on every resume, and the account line is
        // shown only if syncFlag is already 0 when onResume reaches the check below.
        Intent intent = new Intent(ChimaApplication.getInstance(), BillingService.class);
        intent.setAction("com.example.subscriptions.CHECK_STATUS");
        ChimaApplication.getInstance().startService(intent);
        if (CommonInformation.instance.syncFlag == 0) {
            showAccountInformation();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        EasyTracker analytics = EasyTracker.getInstance(this);
        // &cd is the analytics screen-name field; it is set before sending so the app view is
        // recorded under this screen and its status.
        analytics.set("&cd",
                "Settings Account Status " + (CommonInformation.instance.syncFlag == 0 ? "Registered" : "Unregistered"));
        analytics.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {

        super.onStop();

        EasyTracker analytics = EasyTracker.getInstance(this);
        // Clears the screen name so later hits do not carry it, then sends one more app view.
        analytics.set("&cd", null);
        analytics.send(MapBuilder.createAppView().build());
    }
}
