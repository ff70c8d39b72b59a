/*
 * Sets a new parent PIN. The dialog registers itself with a PinWatcher as its PinChangeListener,
 * and both the OK button and the keyboard's done or next action submit through the watcher's
 * submitPin. onPinSet saves the code as the password of the first parent profile in DataStore,
 * switches that profile's auth type to PIN and closes the dialog.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;
import com.evvezo.kidsworld.common.PinChangeListener;
import com.evvezo.kidsworld.common.PinWatcher;

import java.util.ArrayList;

public final class PinResetDialog extends BaseCharacterDialog implements View.OnClickListener, PinChangeListener {

    private final String TAG = getClass().getSimpleName();

    ParentProfile account;

    EditText pinField;

    Button confirmButton;

    PinWatcher pinHelper;

    public PinResetDialog(Context context, ParentProfile account) {
        super(context);
        this.account = account;

        this.setContentView(R.layout.ep_pin_reset_dialog);

        this.setupViews();
        this.show();

        this.getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.password_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected final void setupViews() {
        super.setupViews();

        pinField = (EditText) this.findViewById(R.id.pinEditText);
        pinField.setOnEditorActionListener(new PinEditorActionListener(this));

        // The watcher gets this dialog as its PinChangeListener and must exist before either
        // submit path runs.
        pinHelper = new PinWatcher(this.getContext(), pinField, this);


        confirmButton = (Button) this.findViewById(R.id.okButton);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onPinSet(String pincode) {
        DataStore dataStoreInst = DataStore.getInstance();
        ArrayList<Profile> all = dataStoreInst.getProfiles();

        for (Profile chimaProfile : all) {
            if (chimaProfile.isParent()) {

                // Password and auth type go to the same profile id, and the loop stops at the
                // first parent.
                DataStore.getInstance().setPassword(chimaProfile.getId(), pincode);

                DataStore.getInstance().setAuthType(chimaProfile.getId(),
                        LockType.TYPE_PIN);
                break;
            }
        }
        dismiss();

    }

    /**
     * Drops the listeners and references this dialog holds. Afterwards pinHelper and pinField are
     * null, so an OK click or keyboard action would throw; it belongs after the dialog is finished
     * with.
     */
    public final void release() {
        pinHelper.release();
        pinHelper = null;

        pinField.setOnEditorActionListener(null);
        pinField.setOnClickListener(null);
        pinField = null;

        account = null;

        confirmButton = null;

    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.okButton:
                pinHelper.submitPin();

                break;
        }
    }
}
