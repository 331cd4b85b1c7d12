/*
 * Turns a view click into LoginActivity.onEmailLoginClick, passing the clicked View through. Its
 * only state is the activity reference fixed at creation through create.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginEmailClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginEmailClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginEmailClickListener(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onEmailLoginClick(view);
    }
}
