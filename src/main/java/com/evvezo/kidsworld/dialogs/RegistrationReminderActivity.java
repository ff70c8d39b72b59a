/*
 * On each resume, builds a RegistrationResumeDialog for this activity and finishes the activity
 * once that dialog is dismissed.
 */
package com.evvezo.kidsworld.dialogs;

public class RegistrationReminderActivity extends android.support.v4.app.FragmentActivity {
    
    @Override
    protected void onResume() {
        super.onResume();
        
        RegistrationResumeDialog dialog = new RegistrationResumeDialog(this);
        dialog.setOnDismissListener(new DismissFinishListener(this));
    }
    
}
