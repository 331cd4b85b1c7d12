/*
 * Forwards a view click to LoginCredentialsActivity.onForgotPasswordClick with the clicked View.
 * The listener keeps no state beyond the activity passed to create, so the same instance can
 * handle any number of clicks.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginCredentialsForgotClickListener implements View.OnClickListener {
    private final LoginCredentialsActivity activity;

    private LoginCredentialsForgotClickListener(LoginCredentialsActivity loginCredentialsActivity) {
        this.activity = loginCredentialsActivity;
    }

    public static View.OnClickListener create(LoginCredentialsActivity loginCredentialsActivity) {
        return new LoginCredentialsForgotClickListener(loginCredentialsActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onForgotPasswordClick(view);
    }
}
