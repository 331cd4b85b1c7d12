/*
 * Turns a view click into LoginActivity.onCloseClick, handing over the clicked View. It holds only
 * the activity reference, supplied once through create because the constructor is private.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class LoginCloseClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    private LoginCloseClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static View.OnClickListener create(LoginActivity loginActivity) {
        return new LoginCloseClickListener(loginActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onCloseClick(view);
    }
}
