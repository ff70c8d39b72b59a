/*
 * DialogFragment showing a character image on a random character background, with a message below
 * it. onCreateView inflates the alert layout, sizes the dialog window from the
 * time_expired_char_length dimension and fills the message from the "message" argument.
 * onViewCreated then picks the image and background the same way BaseCharacterDialog.applyMood
 * does, but without the ChimaApplication begin and end calls.
 */
package com.evvezo.kidsworld.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

/**
 * Fragment for displaying a character with different moods {@link Mood} along with a message
 * displayed below
 * 
 */
public final class CharacterDialogFragment extends android.support.v4.app.DialogFragment {
    
    /**
     * Fixed at NEUTRAL, so onViewCreated always ends with either eddyneutral or paddyneutral.
     */
    final Mood mood = Mood.NEUTRAL;
    
    /**
     * The style is set in the constructor so it is already in place when the framework creates the
     * dialog.
     */
    public CharacterDialogFragment() {
        // sets the dialog style and theme
        setStyle(STYLE_NO_TITLE, com.evvezo.kidsworld.R.style.Theme_Dialog_EddyPaddyDialog);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.evvezo.kidsworld.R.layout.ep_alert_dialog, container, true);
        
        // Width and height read the same dimension, so the window is square.
        int width = getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.time_expired_char_length);
        int height = getResources().getDimensionPixelSize(com.evvezo.kidsworld.R.dimen.time_expired_char_length);
        
        getDialog().getWindow().setLayout(width, height);
        // The caller must attach an arguments Bundle before showing; without one, getArguments()
        // returns null and this line throws. A missing "message" key gives null, which leaves the
        // message blank.
        String message = getArguments().getString("message");
        TextView messageView = (TextView) view.findViewById(com.evvezo.kidsworld.R.id.message);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return view;
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        Mood mood = this.mood;
        
        int imageRes;
        int bgRes;
        
        // Looked up through getView(), which returns the view onCreateView produced; here
        // mainDialogView takes the background, where BaseCharacterDialog uses the android content
        // view.
        ImageView ivDialogCharacter = (ImageView) getView().findViewById(com.evvezo.kidsworld.R.id.dialogCharacter);
        View mainView = getView().findViewById(com.evvezo.kidsworld.R.id.mainDialogView);
        
        
        Random rand = new Random();
        // Coin flip between the Eddy and Paddy sets. With mood NEUTRAL, true gives eddy_dialog_bg
        // with eddyneutral through the default case, and false gives paddy_dialog_bg with
        // paddyneutral.
        boolean eddyPaddyRandomSelector = rand.nextBoolean();
        if (eddyPaddyRandomSelector) {
            bgRes = com.evvezo.kidsworld.R.drawable.eddy_dialog_bg;
            switch (mood) {
            case UPSET:
                imageRes = com.evvezo.kidsworld.R.drawable.eddyupset;
                break;
            case DISAPPOINTED:
                imageRes = com.evvezo.kidsworld.R.drawable.eddydisappointed;
                break;
            case HAPPY:
                imageRes = com.evvezo.kidsworld.R.drawable.eddyhappy;
                break;
            case VERY_HAPPY:
                imageRes = com.evvezo.kidsworld.R.drawable.eddyveryhappy;
                break;
            
            
            default:
                imageRes = com.evvezo.kidsworld.R.drawable.eddyneutral;
                break;
            }
        }
        else {
            bgRes = com.evvezo.kidsworld.R.drawable.paddy_dialog_bg;
            switch (mood) {
            case UPSET:
                imageRes = com.evvezo.kidsworld.R.drawable.paddyupset;
                break;
            case DISAPPOINTED:
                imageRes = com.evvezo.kidsworld.R.drawable.paddydisappointed;
                break;
            case HAPPY:
                imageRes = com.evvezo.kidsworld.R.drawable.paddyhappy;
                break;
            case VERY_HAPPY:
                imageRes = com.evvezo.kidsworld.R.drawable.paddyveryhappy;
                break;
            case NEUTRAL:
                imageRes = com.evvezo.kidsworld.R.drawable.paddyneutral;
                break;
            
            
            default:
                imageRes = com.evvezo.kidsworld.R.drawable.paddyneutral;
                break;
            }
        }
        
        ivDialogCharacter.setImageResource(imageRes);
        mainView.setBackgroundResource(bgRes);
        
    }
    
}
