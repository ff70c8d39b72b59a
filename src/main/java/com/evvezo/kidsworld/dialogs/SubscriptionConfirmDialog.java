/*
 * Offers a subscription choice between trying now and skipping. The try button calls the
 * SubscriptionListener's onTryNow, and skip asks the application to navigate on from the owner
 * activity. Both close the dialog. The window width is added up from fixed sizes rather than
 * measured from laid-out views.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;

public final class SubscriptionConfirmDialog extends BaseCharacterDialog implements android.view.View.OnClickListener {

    SubscriptionListener listener;

    public SubscriptionConfirmDialog(Context context, SubscriptionListener subscriptionlistener) {
        super(context);
        setContentView(R.layout.ep_register_subscription_dialog_confirm);
        listener = subscriptionlistener;
        setupViews();
        findViewById(R.id.tryButton).setOnClickListener(this);
        findViewById(R.id.skipButton).setOnClickListener(this);
        show();
        // Width = two dialogSpacer + char_width + two dialogSpacerRight + the separator and
        // description widths. For example, at density 2.0 the last two add 5 and 480 pixels.
        getWindow().setLayout(
                getDimensionPixels(R.dimen.dialogSpacer)
                        + getDimensionPixels(R.dimen.char_width)
                        + 0
                        + getDimensionPixels(R.dimen.dialogSpacerRight)
                        + getViewWidth(R.id.separator)
                        + getViewWidth(R.id.eddy_paddy_desc)
                        + getDimensionPixels(R.dimen.dialogSpacer)
                        + getDimensionPixels(R.dimen.dialogSpacerRight), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getDimensionPixels(int resource) {
        return getContext().getResources().getDimensionPixelSize(resource);
    }

    /**
     * Returns preset widths without measuring: 240dp converted to pixels for the description view,
     * 5 pixels for the separator and 0 for any other id.
     */
    private int getViewWidth(int viewId) {
        Resources resources = getContext().getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        return viewId == R.id.eddy_paddy_desc ? (int) (240F * display.density)
                : viewId == R.id.separator ? 5 : 0;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.skipButton:
                ChimaApplication.getInstance().navigateNext(getOwnerActivity());
                dismiss();
                break;
            case R.id.tryButton:
                listener.onTryNow();
                dismiss();
                break;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }
}
