/*
 * Lets a parent regain access either by entering a three-part code or by asking for the PIN by
 * email. One text watcher per code field moves focus between the fields and calls verifyCode once
 * isCodeComplete finds three characters in each. A match dismisses the dialog and asks the
 * ResetListener to open the lock pattern change screen. The email button calls the API client with
 * this dialog as ResponseCallback, so the reply arrives in onSuccess or onError. Cancel and
 * dismiss drop the listener and profile references.
 */
package com.evvezo.kidsworld.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.activities.SettingsChangeLockPatternActivity;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.model.ParentProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordResetDialog extends BaseCharacterDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, View.OnClickListener, ResponseCallback {

    ResetListener callback;
    ParentProfile profile;
    private String tag = getClass().getSimpleName();

    public PasswordResetDialog(Context context, ParentProfile parentProfile, ResetListener listener) {
        super(context);
        profile = parentProfile;
        callback = listener;
        setContentView(R.layout.ep_password_reset_verification_dialog);
        setupViews();
        show();
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.password_reset_dialog_width), LayoutParams.WRAP_CONTENT);
    }

    // Checks the three entered code parts; opens the lock pattern screen when they match
    static void verifyCode(PasswordResetDialog dialog) {
        EditText code01 = (EditText) dialog.findViewById(R.id.code_01);
        EditText code02 = (EditText) dialog.findViewById(R.id.code_02);
        EditText code03 = (EditText) dialog.findViewById(R.id.code_03);
        // AppUtils.matchesStoredDate decides the match from the three field texts. On failure, all
        // three fields show the invalid-code error until a watcher or the Clear button resets it.
        if (AppUtils.matchesStoredDate(code01.getText().toString(), code02.getText().toString(),
                code03.getText().toString())) {
            dialog.dismiss();
            ResetListener listener = dialog.callback;
            ParentProfile parentProfile = dialog.profile;
            listener.openActivity(SettingsChangeLockPatternActivity.class);
        } else {
            code01.setError(dialog.context.getString(R.string.invalid_code));
            code02.setError(dialog.context.getString(R.string.invalid_code));
            code03.setError(dialog.context.getString(R.string.invalid_code));
        }
    }

    @Override
    protected final void setupViews() {
        super.setupViews();
        findViewById(R.id.clearButton).setOnClickListener(this);
        findViewById(R.id.emailMeButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.deviceId)).setText(CommonInformation.instance.getDeviceId());
        EditText code01 = (EditText) findViewById(R.id.code_01);
        EditText code02 = (EditText) findViewById(R.id.code_02);
        EditText code03 = (EditText) findViewById(R.id.code_03);
        // Each watcher receives its own field and the field that should take focus next. The third
        // field has no successor, so its watcher only verifies.
        code01.addTextChangedListener(new FirstCodeWatcher(this, code01, code02));
        code02.addTextChangedListener(new SecondCodeWatcher(this, code02, code03));
        code03.addTextChangedListener(new ThirdCodeWatcher(this, code03));
    }

    @Override
    public final void onSuccess(String responseText, Object caller) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseText);
            if (jsonObject.has("result") && jsonObject.getString("result").equals("ok")) {
                Toast.makeText(getContext(), getContext().getString(R.string.email_me_pin_success), Toast.LENGTH_LONG).show();
            } else {
                String str = jsonObject.optString("message",
                        getContext().getString(R.string.email_me_pin_network_error));
                MessageDialog messageDialog = new MessageDialog(getContext(), Mood.NEUTRAL);
                messageDialog.setMessage(str);
                messageDialog.show();
            }
        } catch (JSONException e) {
            onError(responseText, caller);
        }
    }

    /**
     * Shows the generic network error in a neutral MessageDialog. It ignores both arguments, so
     * unparsable replies and failed requests look the same to the user.
     */
    public final void onError(String responseText, Object caller) {
        MessageDialog messageDialog = new MessageDialog(getContext(), Mood.NEUTRAL);
        messageDialog.setMessage(getContext().getString(R.string.email_me_pin_network_error));
        messageDialog.show();
    }

    /**
     * True only when every field holds exactly three characters. For example, "12", "345", "678"
     * gives false, so verification waits for the last digit.
     */
    public final boolean isCodeComplete() {
        EditText code01 = (EditText) findViewById(R.id.code_01);
        EditText code02 = (EditText) findViewById(R.id.code_02);
        EditText code03 = (EditText) findViewById(R.id.code_03);
        return code01.getText().toString().length() == 3
                && code02.getText().toString().length() == 3
                && code03.getText().toString().length() == 3;
    }

    /**
     * Cancelling releases the listener and profile, so no later callback can reach them.
     */
    public final void onCancel(DialogInterface dialog) {
        callback = null;
        profile = null;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            // Emptying the fields fires their watchers, but at length zero none of them reaches
            // verifyCode. Focus then returns to the first field for a fresh entry.
            case R.id.clearButton: {
                EditText code01 = (EditText) findViewById(R.id.code_01);
                code01.setText("");
                code01.setError(null);
                EditText code02 = (EditText) findViewById(R.id.code_02);
                code02.setText("");
                code02.setError(null);
                EditText code03 = (EditText) findViewById(R.id.code_03);
                code03.setText("");
                code03.setError(null);
                code01.requestFocus();
            }
            break;

            case R.id.emailMeButton: {
                // The PIN email is requested only when a network is connected. When offline, a
                // toast explains this and no request is made.
                if (AppUtils.isNetworkConnected(getContext())) {
                    ChimaApplication.getInstance().getApiClient().emailPin(this);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.email_me_offline_error), Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    public final void onDismiss(DialogInterface dialog) {
        callback = null;
        profile = null;
    }
}
