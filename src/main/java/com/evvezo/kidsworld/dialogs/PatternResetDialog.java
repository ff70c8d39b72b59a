/*
 * Sets a new unlock pattern in two passes. The first drawn pattern is held in the pattern field; a
 * second, matching one is saved as the password of the first parent profile in DataStore, and that
 * profile's auth type is switched to pattern. The field is null while waiting for a first entry
 * and is reset to null after every second entry, whether or not it matched. The account passed in
 * is stored, but the save goes through DataStore's profile list.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.view.LockUnlockPatternView;
import com.evvezo.kidsworld.view.PatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows users to enter a pattern, entering it twice to avoid errors, and sets that pattern
 * if both entries match.
 * 
 */
public final class PatternResetDialog extends BaseCharacterDialog implements View.OnClickListener, PatternListener {
    
    
    
    ParentProfile account;
    
    LockUnlockPatternView patternView;
    
    /**
     * Holds the first entry as a string; null means the next drawn pattern starts a new attempt.
     */
    String pattern;
    
    Toast toast;
    
    public PatternResetDialog(Context context, ParentProfile account) {
        super(context);
        
        this.account = account;
        
        this.setContentView(R.layout.ep_pattern_reset_dialog);
        
        this.setupViews();
        this.show();
        
        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.password_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    private void showToast(String message) {
        toast.setText(message);
        toast.show();
    }
    
    @Override
    protected final void setupViews() {
        super.setupViews();
        
        patternView = (LockUnlockPatternView) this.findViewById(R.id.lockUnlockPatternView1);
        patternView.setOnPatternListener(this);
        
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        
    }
    
    @Override
    public final void onPatternDetected(List integers) {
        
        if (pattern == null) {
            pattern = LockUnlockPatternView.patternToString(integers);
            showToast(getContext().getString(R.string.reenter_pattern));
        }
        else {
            String tempPat = LockUnlockPatternView.patternToString(integers);
            // Compared without regard to case. For example, P then P saves P, while P then Q shows
            // the mismatch toast and the next entry becomes a new first entry.
            if (tempPat.equalsIgnoreCase(pattern)) {
                DataStore dataStoreInst = DataStore.getInstance();
                ArrayList<Profile> all = dataStoreInst.getProfiles();
                
                for (Profile chimaProfile : all) {
                    if (chimaProfile.isParent()) {
                        
                        // Password and auth type are written for the same profile id, and the loop
                        // then stops.
                        dataStoreInst.setPassword(chimaProfile.getId(), tempPat);
                        
                        dataStoreInst.setAuthType(chimaProfile.getId(), LockType.TYPE_PATTERN);
                        break;
                        
                    }
                }
                showToast(getContext().getString(R.string.pattern_changed_confirmation));
                dismiss();
                
            }
            else {
                showToast(getContext().getString(R.string.pattern_does_not_match));
            }
            
            pattern = null;
        }
        
        // Cleared after every entry so the view is ready for the next pattern.
        patternView.clearPattern();
    }
    
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
        
        // Only forgotPasswordtextView is handled here, and it closes the dialog.
        case R.id.forgotPasswordtextView:
            this.dismiss();
            break;
        
        }
    }
}
