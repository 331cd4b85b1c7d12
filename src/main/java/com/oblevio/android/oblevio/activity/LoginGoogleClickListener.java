/*
 * Turns a view click into LoginActivity.onGoogleLoginClick, passing the clicked View through. Its
 * only state is the activity reference fixed at creation through create.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginGoogleClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginGoogleClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginGoogleClickListener(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onGoogleLoginClick(view);
    }
}
