/*
 * Offers two choices, start settings or register offline, and forwards the tapped one to a
 * RegistrationChoiceListener before dismissing. The constructor sets the layout, wires both
 * buttons to this dialog and shows it, so creating an instance displays it.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvezo.kidsworld.R;

public final class RegistrationChoiceDialog extends BaseCharacterDialog implements View.OnClickListener {
    
    /**
     * Must be non-null, since onClick calls it for either button.
     */
    RegistrationChoiceListener listener;
    
    
    public RegistrationChoiceDialog(Context context, RegistrationChoiceListener listener) {
        super(context);
        
        try {
            this.listener = listener;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement" + this.listener.getClass().getSimpleName());
        }
        setContentView(R.layout.ep_registration_choice);
        setupViews();
        this.show();
        // Sized with the profile-picture dialog width after show(), with the height wrapping
        // content.
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.profilepic_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    
    @Override
    protected final void setupViews() {
        super.setupViews();
        Button okButton = (Button) this.findViewById(R.id.startSettingsButton);
        okButton.setOnClickListener(this);
        
        Button registerOffline = (Button) this.findViewById(R.id.registerOfflineButton);
        registerOffline.setOnClickListener(this);
    }
    
    
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
        
        case R.id.startSettingsButton:
            this.listener.onStartSettings();
            break;
        case R.id.registerOfflineButton:
            this.listener.onRegisterOffline();
            break;
        default:
            break;
        }
        
        // Every click that reaches onClick dismisses the dialog, after the listener has run for
        // either of the two known buttons.
        this.dismiss();
    }
    
    
}
