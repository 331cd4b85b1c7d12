/*
 * Turns a view click into LoginActivity.onTwitterLoginClick, passing the clicked View through. Its
 * only state is the activity reference fixed at creation through create.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginTwitterClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginTwitterClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginTwitterClickListener(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onTwitterLoginClick(view);
    }
}
