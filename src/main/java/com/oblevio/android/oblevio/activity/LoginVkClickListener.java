/*
 * Turns a view click into LoginActivity.onVkLoginClick, passing the clicked View through. Its only
 * state is the activity reference fixed through create.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginVkClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginVkClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginVkClickListener(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onVkLoginClick(view);
    }
}
