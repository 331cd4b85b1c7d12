/*
 * Passes a view click to LoginCredentialsActivity.onLoginClick along with the clicked View. Apart
 * from the activity fixed at creation, it holds nothing, so it adds no checks of its own.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginCredentialsLoginClickListener implements View.OnClickListener {
    private final LoginCredentialsActivity activity;

    private LoginCredentialsLoginClickListener(LoginCredentialsActivity loginCredentialsActivity) {
        this.activity = loginCredentialsActivity;
    }

    public static View.OnClickListener create(LoginCredentialsActivity loginCredentialsActivity) {
        return new LoginCredentialsLoginClickListener(loginCredentialsActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onLoginClick(view);
    }
}
