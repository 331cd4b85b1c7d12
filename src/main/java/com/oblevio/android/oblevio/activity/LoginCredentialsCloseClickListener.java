/*
 * Sends a view click to LoginCredentialsActivity.onCloseClick together with the clicked View. It
 * keeps no state besides the activity given to create, so one instance can serve repeated clicks.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginCredentialsCloseClickListener implements View.OnClickListener {
    private final LoginCredentialsActivity activity;

    private LoginCredentialsCloseClickListener(LoginCredentialsActivity loginCredentialsActivity) {
        this.activity = loginCredentialsActivity;
    }

    public static View.OnClickListener create(LoginCredentialsActivity loginCredentialsActivity) {
        return new LoginCredentialsCloseClickListener(loginCredentialsActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onCloseClick(view);
    }
}
