/*
 * Lets the user request a password reset by email. A tap on the submit button checks the email
 * field and the network, then shows a progress dialog that cannot be cancelled. It then passes the
 * address to the API client, with this activity as the ResponseCallback. onSuccess or onError
 * closes that dialog and reports the outcome in a toast, and success also moves on through the
 * application's navigation. clearSessionOnStop stays true unless the activity leaves through
 * onSuccess or onBackPressed, and onStop passes its value to AppUtils.showReminder.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.listeners.ResponseCallback;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener, ResponseCallback {
    EditText emailField;

    /**
     * Assigned only in onClick, just before the request is sent, so the callbacks that dismiss it
     * depend on that order.
     */
    private ProgressDialog progressDialog;
    private boolean requestInProgress = false;

    protected boolean clearSessionOnStop = true;

    /**
     * isShowing guards against dismissing a dialog that has already been closed.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onSuccess(String responseValue, Object userData) {
        // Read again from the field rather than kept from onClick, so the toast names whatever
        // address the field holds now.
        String userName = emailField.getText().toString();
        dismissProgress();
        Toast toast = Toast.makeText(
                this, getString(R.string.forgot_password_notification_toast, userName), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

        // Cleared before navigating, so the onStop that follows leaving this screen passes false
        // to showReminder.
        clearSessionOnStop = false;
        ChimaApplication.getInstance().navigateNext(this);
    }

    @Override
    public final void onError(String errorMessage, Object userData) {
        dismissProgress();
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Same as in onSuccess: a deliberate exit does not pass true to showReminder in onStop.
        clearSessionOnStop = false;
        ChimaApplication.getInstance().navigateBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.submitButton:
                // A failed email check shows its error and ends the click; a valid one removes any
                // error left from an earlier attempt.
                if (!AppUtils.isValidEmail(emailField)) {
                    emailField.setError(getString(R.string.invalid_email));
                    break;
                } else {
                    emailField.setError(null);
                }
                if (AppUtils.isNetworkConnected(this)) {
                    boolean isSuccess = true;
                    // Guards against an empty field if isValidEmail accepts empty text; the second
                    // setError below then replaces the empty_field message with invalid_userid.
                    if (emailField.getText().toString().length() == 0) {
                        emailField.requestFocus();
                        emailField.setError(getString(R.string.empty_field));
                        isSuccess = false;
                    }
                    if (!isSuccess) {
                        emailField.setError(getString(R.string.invalid_userid));
                    } else {
                        String userName = emailField.getText().toString();
                        CommonInformation.instance.getDeviceId();
                        requestInProgress = true;
                        // Indeterminate (true) and not cancelable (false), so the user cannot
                        // dismiss it until a callback runs; the message is coloured with the
                        // theme's end colour converted to a hex string.
                        progressDialog = ProgressDialog.show(this,
                                null, Html.fromHtml("<font color=\"" + AppUtils.toHexColor(getResources().getColor(R.color.reg_reset_pass_grad_end)) + "\">" + getString(R.string.sendFormDataToServer) + "</font>"), true, false);
                        ChimaApplication.getInstance().getApiClient().forgotPassword(userName, this);

                    }
                } else {
                    // With no connection, nothing is sent and only an explanatory dialog is shown.
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(R.string.internet_not_avilable));
                    dialog.show();
                }
                break;
            case R.id.help_button:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageHtml(getString(R.string.forgot_password_help));
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        emailField = (EditText) findViewById(R.id.emailEditText);
        TextView textView = (TextView) findViewById(R.id.textView1);
        textView.setText(Html.fromHtml(getString(R.string.registration_forgot_password_desc)));
        // Uses the same end colour as the progress dialog text, so the screen and the dialog
        // match.
        AppUtils.applyTheme(this, R.color.reg_reset_pass_grad_start, R.color.reg_reset_pass_grad_end);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.showReminder(this, clearSessionOnStop);
    }
}
