/*
 * Asks for the parent's PIN or pattern, chosen by the account's lock type, and reports to a
 * ResetListener: onComplete on a correct entry, onForgotPassword when the forgot-password text is
 * tapped. The constructor picks the layout, setupViews wires the matching input, and the
 * constructor then shows the dialog, so only one of pinField and patternView is set and showError
 * branches the same way. A PIN is checked against the given account, while a pattern is checked
 * against the first parent profile in DataStore.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.view.LockUnlockPatternView;
import com.evvezo.kidsworld.view.PatternDisplayMode;
import com.evvezo.kidsworld.view.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for retrieving the parent account password that notifies the listener if it is
 * correct.
 * 
 */
public final class PasswordDialog extends BaseCharacterDialog implements View.OnClickListener, PatternListener {
   
    ParentProfile account;
    
    ResetListener listener;
    
    EditText pinField;
    
    LockUnlockPatternView patternView;
    
    /**
     * A single Toast is reused for every failed pattern, so repeated failures update one message
     * instead of creating new ones.
     */
    Toast toast;
    
    public PasswordDialog(Context context, ParentProfile account, ResetListener listener) {
        super(context);
        
        // The listener receives onComplete on success and onForgotPassword when "forgot password"
        // is pressed.
        try {
            this.listener = listener;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EPPasswordDialogListener");
        }
        
        this.account = account;
        
        // TYPE_PIN gives the PIN layout; any other lock type gives the pattern layout, which
        // setupViews expects to contain lockUnlockPatternView1.
        this.setContentView((this.account.getLockType() == LockType.TYPE_PIN) ? R.layout.ep_pin_for_parent_mode_dialog : R.layout.ep_password_for_parent_mode_dialog);
        
        this.setupViews();
        
        // Both layouts must contain forgotPasswordtextView, since it is wired for either lock
        // type.
        this.findViewById(R.id.forgotPasswordtextView).setOnClickListener(this);
        
        this.show();
        
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.password_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    private void showError() {
        
        if (account.getLockType() == LockType.TYPE_PIN) {
            pinField.setError(getContext().getString(R.string.pin_incorrect));
        }
        else {

            patternView.setDisplayMode(PatternDisplayMode.Wrong);
            toast.setText(getContext().getString(R.string.auth_failed));
            toast.show();
        }
    }
    
    final void submitPin() {
        // On success the listener is notified before the dialog is dismissed; on failure the error
        // is shown and the field is cleared for another try.
        if (this.account.checkPassword(this.pinField.getText().toString())) {
            this.listener.onComplete();
            this.dismiss();
        }
        else {
            showError();
            pinField.setText("");
        }
    }
    
    
    @Override
    protected final void setupViews() {
        super.setupViews();
        
        if (account.getLockType() == LockType.TYPE_PIN) {
            pinField = (EditText) this.findViewById(R.id.pinEditText);
            // The keyboard action on the PIN field goes to an EditorDoneListener that holds this
            // dialog.
            pinField.setOnEditorActionListener(new EditorDoneListener(this));
            Button confirmButton = (Button) this.findViewById(R.id.okButton);
            confirmButton.setOnClickListener(this);
        }
        else {

            patternView = (LockUnlockPatternView) this.findViewById(R.id.lockUnlockPatternView1);
            patternView.setOnPatternListener(this);
        }
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        
    }
    
    @Override
    public final void onPatternDetected(List pattern) {
        boolean match = false;
        
        // Converted with the same patternToString that PatternResetDialog uses before it stores a
        // pattern through setPassword.
        String passwordtoMatch = LockUnlockPatternView.patternToString(pattern);
        
        DataStore dataStoreInst = DataStore.getInstance();
        ArrayList<Profile> all = dataStoreInst.getProfiles();
        // Only the first profile whose isParent() is true is checked, because the loop breaks
        // after it; match stays false when no profile is a parent.
        for (Profile chimaProfile : all) {
            if (chimaProfile.isParent()) {
                match = ((ParentProfile) chimaProfile).checkPassword(passwordtoMatch);
                
                break;
            }
        }
        
        if (match) {
            this.listener.onComplete();
            this.dismiss();
        }
        else {
            // On failure the pattern view switches to the wrong state and the toast appears; the
            // drawn pattern is not cleared here.
            showError();
        }
    }
    
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.okButton:
            this.submitPin();
            break;
        case R.id.forgotPasswordtextView:
            // Dismisses before onForgotPassword, so the listener runs with this dialog already
            // closing.
            this.dismiss();
            this.listener.onForgotPassword(this.account);
            break;
        }
    }
}
