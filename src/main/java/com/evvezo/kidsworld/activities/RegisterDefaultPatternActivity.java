/*
 * Registration step where the parent sets a PIN. A PinWatcher attached to the PIN field reports
 * back through onPinSet, which stores the field's text as the password of profile 1, sets its lock
 * type to PIN, moves to the next step and starts the registered services. onStop shows a reminder
 * unless the user left by going back or by setting the PIN.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.PinChangeListener;
import com.evvezo.kidsworld.common.PinWatcher;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;

public class RegisterDefaultPatternActivity extends Activity implements
		View.OnClickListener, PinChangeListener {

	EditText pinField;
	PinWatcher pinWatcher;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.register_default_pattern_layout);
        pinField = (EditText) findViewById(R.id.pinEntryEditText);
        // The watcher gets this activity as both context and PIN listener.
        pinWatcher= new PinWatcher(this,pinField,this);
	}

	//Whether a reminder is shown when the activity stops before the PIN is set
	
	protected boolean active=true;
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.applyTheme(this, R.color.reg_defpattern_grad_start, R.color.reg_defpattern_grad_end);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        // active is false after back or a set PIN, so the reminder call gets true only when the
        // screen stops in any other way.
        AppUtils.showReminder(this, active);
	}
	
	@Override
    public void onBackPressed()
	{
		active=false;
	    ChimaApplication.getInstance().navigateBack(this);
    }

	@Override
	public final void onPinSet(final String pin) {
		DataStore dao=DataStore.getInstance();
		ParentProfile profile=(ParentProfile) dao.getProfile(1);
		// The password is read from the field's text, not from the pin parameter.
		dao.setPassword(profile.getId(), pinField.getText().toString());
		dao.setAuthType(profile.getId(), LockType.TYPE_PIN);
		active=false;
		ChimaApplication.getInstance().navigateNext(this);
		ChimaApplication.getInstance().startRegisteredServices();
		// The watcher is released only after navigation and service start.
		this.pinWatcher.release();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.register_offline_button_continue:
			// Asks the watcher to submit the entered PIN; onPinSet is this activity's callback for
			// it.
			this.pinWatcher.submitPin();
			break;
		case R.id.help_button:
			MessageDialog helpDialog=new MessageDialog(this);
			helpDialog.setMessageHtml(this.getString(R.string.register_defpattern_help));
			helpDialog.show();
			break;
		default:
			break;
		}
	}
}
