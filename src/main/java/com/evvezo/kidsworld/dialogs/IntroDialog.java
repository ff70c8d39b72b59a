/*
 * Builds, fills and shows an introduction character dialog entirely in its constructor, so
 * creating an instance is enough to display it. Both description texts come from string resources
 * parsed as HTML, so markup in those strings renders as formatting. The OK button dismisses the
 * dialog through IntroDismissListener.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvezo.kidsworld.R;

/**
 * This dialog describes our settings feature and introduces the characters to parents.
 * Clicking the dialog button dismisses it.
 * 
 */
public final class IntroDialog extends BaseCharacterDialog {
    
    public IntroDialog(Context context) {
        super(context);
        
        this.setContentView(R.layout.ep_intro_dialog);
        
        this.setupViews();
        
        TextView description = (TextView) this.findViewById(R.id.eddy_paddy_desc);
        description.setText(Html.fromHtml(this.getContext().getString(R.string.intro_dialog_eddy_paddy_desc)));
        
        description = (TextView) this.findViewById(R.id.settings_desc);
        description.setText(Html.fromHtml(this.getContext().getString(R.string.intro_dialog_settings_desc)));
        
        Button okButton = (Button) this.findViewById(R.id.okButton);
        okButton.setOnClickListener(new IntroDismissListener(this));
        
        this.show();
        
        // The width is applied after show(), with the height wrapping content; the other
        // self-showing dialogs here use the same order.
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.intro_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
}
