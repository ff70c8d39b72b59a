/*
 * Character dialog whose message and buttons the caller fills in after construction. Neither
 * constructor calls show(), so the caller shows it once it is configured. Each setter looks up
 * views in the ep_alert_dialog layout, so the setters work only after a constructor has set that
 * content view.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvezo.kidsworld.R;

/**
 * Re-usable character dialog with a single message and optional positive, negative and
 * cancel buttons.
 * 
 */
public final class MessageDialog extends BaseCharacterDialog {
    
    /**
     * Created on the constructing thread's looper; sending it any message dismisses this dialog,
     * which lets a delayed message close it later.
     */
    Handler handler = new DismissHandler(this);
    
    
    /**
     * Uses the base class's default mood through setupViews().
     */
    public MessageDialog(Context context) {
        super(context);
        
        this.setContentView(R.layout.ep_alert_dialog);
        
        this.setupViews();
        
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Applies the given mood directly instead of the default.
     */
    public MessageDialog(Context context, Mood mood) {
        super(context);
        
        this.setContentView(R.layout.ep_alert_dialog);
        
        this.applyMood(mood);
        
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.alert_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Shared by the three button setters: sets the text, makes the button visible and attaches the
     * listener in one step.
     */
    private void setButton(int buttonId, String text, View.OnClickListener listener) {
        Button button = (Button) this.findViewById(buttonId);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
    
    public final void setCancelButton(String text, View.OnClickListener listener) {
        this.setButton(R.id.cancelButton, text, listener);
    }
    
    public final void setMessage(String text) {
        TextView messageText = (TextView) this.findViewById(R.id.message);
        messageText.setText(text);
        messageText.setVisibility(View.VISIBLE);
    }
    
    /**
     * Same as setMessage, but parses the text as HTML so tags become formatting.
     */
    public final void setMessageHtml(String text) {
        TextView messageText = (TextView) this.findViewById(R.id.message);
        messageText.setText(Html.fromHtml(text));
        messageText.setVisibility(View.VISIBLE);
    }
    
    public final void setNegativeButton(String text, View.OnClickListener listener) {
        this.setButton(R.id.negativeButton, text, listener);
    }
    
    public final void setPositiveButton(String text, View.OnClickListener listener) {
        this.setButton(R.id.positiveButton, text, listener);
    }
    
    public final void showSupportMessage(String message) {
        // e-mail addresses are only linked when an app can handle them
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("mailto:support@maker.example"));
        // getOwnerActivity() is set only when the dialog was built with an Activity context; with
        // any other context it returns null here.
        if (intent.resolveActivity(this.getOwnerActivity().getPackageManager()) != null) {
            ((TextView) this.findViewById(R.id.message)).setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        }
        // Runs after the auto-link mask is set because TextView applies that mask when the text is
        // set.
        this.setMessage(message);
    }
    
}
