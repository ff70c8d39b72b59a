/*
 * Callbacks a password reset flow uses to report back. PasswordResetDialog calls openActivity with
 * the screen to launch after a valid code.
 */
package com.evvezo.kidsworld.dialogs;

import com.evvezo.kidsworld.model.ParentProfile;

public interface ResetListener {

    public void openActivity(Class clazz);

    public void onForgotPassword(ParentProfile profile);

    public void onComplete();
}
