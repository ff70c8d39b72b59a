/*
 * Base dialog that applies the character dialog theme and fills its content with one of two
 * characters, picked at random, in a given mood. Subclasses set their content view first, then
 * call setupViews() or applyMood(), which registers the dialog through
 * ChimaApplication.beginDialog; onStop pairs that with endDialog. The content must contain a
 * dialogCharacter view, because applyMood sets its image.
 */
package com.evvezo.kidsworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;

import java.util.Random;

/**
 * Base for all EddyPaddy dialogs, which picks a character image and background for the
 * dialog. Defines basic methods for subclasses to implement.
 * 
 */
public abstract class BaseCharacterDialog extends Dialog {
    
    /**
     * Mood used by setupViews(), so subclasses that override it and call super get this one.
     */
    final Mood defaultMood = Mood.VERY_HAPPY;
    
    /**
     * Used for beginDialog and endDialog and by subclasses; when it is an Activity it also becomes
     * the owner activity that getOwnerActivity() returns.
     */
    Context context;
    
    public BaseCharacterDialog(Context context) {
        super(context, R.style.Theme_Dialog_EddyPaddyDialog);
        
        this.context = context;
        
        if (this.context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }
    
    final protected void applyMood(Mood mood) {
        int bgRes;
        int imageRes;
        
        // Runs on each applyMood call; the matching endDialog runs in onStop.
        ChimaApplication.getInstance().beginDialog(context);
        
        ImageView ivDialogCharacter = (ImageView) this.findViewById(R.id.dialogCharacter);
        View mainView = this.findViewById(android.R.id.content);
        
        
        Random rand = new Random();
        // A coin flip picks the character: true gives the Eddy background and images, false gives
        // the Paddy ones. The mood then picks the image within that set; for example HAPPY with
        // false gives paddyhappy.
        boolean eddyPaddyRandomSelector = rand.nextBoolean();
        if (eddyPaddyRandomSelector) {
            bgRes = R.drawable.eddy_dialog_bg;
            switch (mood) {
            case UPSET:
                imageRes = R.drawable.eddyupset;
                break;
            case DISAPPOINTED:
                imageRes = R.drawable.eddydisappointed;
                break;
            case HAPPY:
                imageRes = R.drawable.eddyhappy;
                break;
            case VERY_HAPPY:
                imageRes = R.drawable.eddyveryhappy;
                break;
            
            
            // NEUTRAL has no case in this branch and lands here, giving eddyneutral.
            default:
                imageRes = R.drawable.eddyneutral;
                break;
            }
        }
        else {
            bgRes = R.drawable.paddy_dialog_bg;
            switch (mood) {
            case UPSET:
                imageRes = R.drawable.paddyupset;
                break;
            case DISAPPOINTED:
                imageRes = R.drawable.paddydisappointed;
                break;
            case HAPPY:
                imageRes = R.drawable.paddyhappy;
                break;
            case VERY_HAPPY:
                imageRes = R.drawable.paddyveryhappy;
                break;
            case NEUTRAL:
                imageRes = R.drawable.paddyneutral;
                break;
            
            
            default:
                imageRes = R.drawable.paddyneutral;
                break;
            }
        }
        
        ivDialogCharacter.setImageResource(imageRes);
        mainView.setBackgroundResource(bgRes);
        
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        ChimaApplication.getInstance().endDialog(context);
    }
    
    
    protected void setupViews() {
        applyMood(defaultMood);
    }
}
