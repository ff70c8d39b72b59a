/*
 * Signs in an existing parent account. onClick requires a user name and a password, shows a
 * progress dialog and calls the API client's logIn with this activity as the callback. The
 * submitting flag blocks repeat submits until failed validation or onResume resets it. onSuccess
 * parses the JSON reply; on a valid password it saves the raw reply, creates the local parent
 * profile, records the guid and requests app details. Each outcome is posted as one of the MSG_
 * codes to messageHandler, a LoginHandler. The static helpers take the activity as a parameter,
 * and both navigating helpers clear logoutOnStop before leaving.
 */
package com.evvezo.kidsworld.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvezo.kidsworld.ChimaApplication;
import com.evvezo.kidsworld.NavigationAction;
import com.evvezo.kidsworld.R;
import com.evvezo.kidsworld.common.AppUtils;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.MessageDialog;
import com.evvezo.kidsworld.listeners.PackageResponseHandler;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExistingAccountActivity extends Activity implements View.OnClickListener, ResponseCallback {
    EditText userNameField;
    EditText passwordField;

    final String className = getClass().getSimpleName();

    /**
     * Message codes posted to messageHandler: failed login, reply with profiles, request error,
     * reply without profiles.
     */
    static final int MSG_LOGIN_FAILED = 0;
    static final int MSG_HAS_PROFILES = 1;
    static final int MSG_NETWORK_ERROR = 2;
    static final int MSG_NO_PROFILES = 3;
    /**
     * True unless the screen is left through one of the navigation paths; onStop passes it to
     * AppUtils.showReminder.
     */
    protected boolean logoutOnStop = true;

    protected boolean submitting = false;
    ProgressDialog progressDialog;
    boolean stopped = false;

    static void dismissProgress(LoginExistingAccountActivity activity) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    static void continueToProfiles(LoginExistingAccountActivity activity) {
        activity.logoutOnStop = false;
        ChimaApplication.getInstance().navigateNext(activity);
    }

    static void continueToAddChild(LoginExistingAccountActivity activity) {
        Toast.makeText(activity, activity.getString(R.string.login_existing_no_child_profiles), Toast.LENGTH_LONG).show();
        activity.logoutOnStop = false;
        ChimaApplication.getInstance().navigate(NavigationAction.ADD_CHILD, activity);
    }

    @Override
    public final void onSuccess(String responseValue, Object userData) {
        boolean hasProfiles = true;
        try {
            JSONObject responseObject = new JSONObject(responseValue);
            // A missing or non-boolean field throws JSONException, which posts MSG_LOGIN_FAILED.
            boolean isValidPassword = responseObject.getBoolean("isPasswordValid");
            // Overwrites the default true before it is read; every path that skips this line
            // returns early.
            hasProfiles = responseObject.has("profiles");
            if (isValidPassword) {
                // Mode 0 is MODE_PRIVATE. The whole reply is kept under "result" in "tree", the
                // same entry LoginSelectProfileActivity reads its "profiles" array from.
                SharedPreferences settings = getSharedPreferences("tree", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("result", responseValue);
                editor.commit();


                // The server's account id becomes the profile id; a missing "id" or "guid" throws
                // and is reported as a failed login, even after the preferences write.
                int userId = responseObject.getInt("id");
                // Built with the fixed display name "Parent", the typed user name and a pattern
                // lock type.
                ParentProfile profile = new ParentProfile(
                        userId,
                        "",
                        "Parent",
                        "",
                        "bd8218af1fd8b27edb2fc1aeef26e2063ffb539aede1659361a2748db78da68434ba558f7ec41d6d9c7dc8e2f1d13827d7491a3901b428f7c4689a891b7491c5",
                        userNameField.getText().toString(),
                        LockType.TYPE_PATTERN,
                        false
                );
                DataStore.getInstance().insertProfile(profile);
                String userGuid = responseObject.getString("guid");
                CommonInformation.instance.setGuid(userGuid);
                // The launcher apps are sent with a PackageResponseHandler built with false; the
                // result of this request does not affect which message is posted below.
                ChimaApplication.getInstance().getApiClient().getAppDetails(
                        AppUtils.getLauncherApps(ChimaApplication.getInstance()), null, new PackageResponseHandler(false));
            } else {
                // A wrong password skips all storage and posts the failure code.
                messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
            return;
        }
        // Only the presence of the "profiles" key is checked, not whether the array is empty.
        if (hasProfiles) {
            messageHandler.sendEmptyMessage(MSG_HAS_PROFILES);
        } else {
            messageHandler.sendEmptyMessage(MSG_NO_PROFILES);
        }
    }

    @Override
    public final void onError(String errorMessage, Object userData) {
        // Every request error maps to MSG_NETWORK_ERROR; errorMessage is not shown.
        messageHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
    }

    @Override
    public void onBackPressed() {
        logoutOnStop = false;
        ChimaApplication.getInstance().navigateBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitButton:
                if (AppUtils.isNetworkConnected(this)) {
                    // Ignores taps while a login is pending.
                    if (!submitting) {
                        submitting = true;
                        EditText userNameEdit = userNameField;
                        EditText passwordEdit = passwordField;
                        boolean isSuccess = true;
                        String password = passwordEdit.getText().toString();
                        String userName = userNameEdit.getText().toString();
                        // The user name is checked first, so at most one field gets the
                        // empty_field error per tap.
                        if (userName.length() == 0) {
                            userNameEdit.requestFocus();
                            userNameEdit.setError(getString(R.string.empty_field));
                            isSuccess = false;
                        } else if (password.length() == 0) {
                            passwordEdit.requestFocus();
                            passwordEdit.setError(getString(R.string.empty_field));
                            isSuccess = false;
                        }
                        // submitting is reset so the user can retry; the user-name field then
                        // shows invalid_userid.
                        if (!isSuccess) {
                            submitting = false;
                            userNameField.setError(getString(R.string.invalid_userid));
                        } else {
                            String loginName = userNameField.getText().toString();
                            String pass = passwordField.getText().toString();
                            // The same device id is passed for both of logIn's last two arguments.
                            String deviceId = CommonInformation.instance.getDeviceId();
                            progressDialog = ProgressDialog.show(
                                    this, null,
                                    Html.fromHtml("<font color=\"" + AppUtils.toHexColor(getResources().getColor(R.color.reg_login_grad_end))
                                            + "\">"
                                            + getString(R.string.sendFormDataToServer)
                                            + "</font>"),
                                    true,
                                    false
                            );

                            // Removes the dimming the dialog would add behind it.
                            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            ChimaApplication.getInstance().getApiClient().logIn(loginName, pass, deviceId, deviceId, this);
                        }
                    }
                } else {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(R.string.internet_not_avilable));
                    dialog.show();
                }
                break;
            // Leaving for password recovery is a deliberate exit, so logoutOnStop is cleared as in
            // the navigation helpers.
            case R.id.forgotPasswordTextView:
                logoutOnStop = false;
                ChimaApplication.getInstance().navigate(NavigationAction.FORGOT_PASSWORD, this);
                break;
            case R.id.help_button:
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageHtml(getString(R.string.login_existing_help));
                dialog.show();
                break;
        }
    }

    /**
     * Created in a field initializer, before onCreate, with this activity passed to the handler.
     */
    Handler messageHandler = new LoginHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eddypaddy_login_layout);
        ((TextView) findViewById(R.id.forgotPasswordTextView)).setOnClickListener(this);
        userNameField = (EditText) findViewById(R.id.userNameEditText);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen always allows a new submit, even if an earlier one never
        // reached a reset.
        submitting = false;
        AppUtils.applyTheme(this, R.color.reg_login_grad_start, R.color.reg_login_grad_end);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.showReminder(this, logoutOnStop);
        stopped = true;
    }
}
