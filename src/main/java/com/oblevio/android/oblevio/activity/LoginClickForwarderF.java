package com.oblevio.android.oblevio.activity;

import android.view.View;

/**
 * Adapts a View click to LoginActivity.onFacebookLoginClick, passing the clicked view through.
 * Holds a strong reference to the activity.
 */
final class LoginClickForwarderF implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginClickForwarderF(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginClickForwarderF(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onFacebookLoginClick(view);
    }
}
