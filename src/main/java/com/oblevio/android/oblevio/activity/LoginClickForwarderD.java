package com.oblevio.android.oblevio.activity;

import android.view.View;

/**
 * Adapts a View click to LoginActivity.onGoogleLoginClick, passing the clicked view through. Holds
 * a strong reference to the activity.
 */
final class LoginClickForwarderD implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginClickForwarderD(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginClickForwarderD(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onGoogleLoginClick(view);
    }
}
