/*
 * Subscription step of registration, built on the billing base activity. When onBillingFinished is
 * called, it resets the sync flag to 0 and moves on to the next step. Skipping opens a
 * confirmation dialog whose try-now choice replays a tap on the subscribe button.
 */
package com.evvezo.kidsworld.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.dialogs.SubscriptionConfirmDialog;
import com.evvezo.kidsworld.dialogs.SubscriptionListener;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;

public class RegistrationSubscribeActivity extends com.evvezo.kidsworld.billing.BillingActivity implements
		View.OnClickListener, SubscriptionListener
{
	private String className = RegistrationSubscribeActivity.class.getSimpleName();

	/**
	 * Looks up a TextView and fills it with the given string resource, parsed as HTML.
	 */
	private void setTextFromResource(int idResId, int stringResId)
	{
		TextView tv = (TextView) findViewById(idResId);
		tv.setText(Html.fromHtml(getString(stringResId)));
	}

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.registration_subscription_layout;
	}

	@Override
	protected final void onBillingFinished()
	{
		CommonInformation.instance.syncFlag = 0;
		ChimaApplication.getInstance().navigateNext(this);
	}

	@Override
	public final void onTryNow()
	{
		// Takes the same click path as a real tap on the inherited subscribe button.
		subscribeButton.callOnClick();
	}

	@Override
	public void onBackPressed()
	{
		ChimaApplication.getInstance().navigateBack(this);
	}

	@Override
	public void onClick(View v)
	{
		// The base class gets the click first, so its own buttons keep working; only subSkip is
		// handled here.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.subSkip:
				new SubscriptionConfirmDialog(this, this);
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.subscriptionTitle);
		title.setTypeface(AppUtils.loadTusjFont(this));

		setTextFromResource(R.id.subs_line1, R.string.subscription_line1);
		setTextFromResource(R.id.subs_line3, R.string.subscription_line3);
		
		findViewById(R.id.subs_line1);
		View focusBoxTable = findViewById(R.id.titleContainer);
		// A third of the padding dimension, using integer division: 31 px gives 10 px above and
		// below the title container.
		int margins = getResources().getDimensionPixelSize(R.dimen.create_account_question_padding) / 3;
		focusBoxTable.setPadding(0, margins, 0, margins);
	}
}
