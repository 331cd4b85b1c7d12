/*
 * Forwards a dialog button press to LoginActivity.onDialogButtonClick, passing the DialogInterface
 * and the which value unchanged; that int is the button or item code the platform reports, and
 * nothing maps it here.
 */
package com.oblevio.android.oblevio.activity;

import android.content.DialogInterface;

final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;

    private LoginDialogClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public static DialogInterface.OnClickListener create(LoginActivity loginActivity) {
        return new LoginDialogClickListener(loginActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onDialogButtonClick(dialogInterface, which);
    }
}
