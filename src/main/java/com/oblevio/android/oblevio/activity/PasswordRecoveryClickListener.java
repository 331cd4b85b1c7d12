/*
 * Forwards a view click to PasswordRecoveryActivity.onSubmitClick with the clicked View. The
 * activity given to create is its only state, so any handling of the submit happens in the
 * activity.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class PasswordRecoveryClickListener implements View.OnClickListener {
    private final PasswordRecoveryActivity activity;

    private PasswordRecoveryClickListener(PasswordRecoveryActivity passwordRecoveryActivity) {
        this.activity = passwordRecoveryActivity;
    }

    public static View.OnClickListener create(PasswordRecoveryActivity passwordRecoveryActivity) {
        return new PasswordRecoveryClickListener(passwordRecoveryActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onSubmitClick(view);
    }
}
