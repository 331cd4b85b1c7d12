/*
 * Wraps LoginActivity.setProgressVisible in a Runnable with the flag fixed at creation, so showing
 * and hiding need two separate instances; running one instance twice applies the same value again.
 */
package com.oblevio.android.oblevio.activity;

final class LoginVisibilityRunnable implements Runnable {
    private final LoginActivity activity;
    private final boolean visible;

    private LoginVisibilityRunnable(LoginActivity loginActivity, boolean visible) {
        this.activity = loginActivity;
        this.visible = visible;
    }

    public static Runnable create(LoginActivity loginActivity, boolean visible) {
        return new LoginVisibilityRunnable(loginActivity, visible);
    }

    @Override
    public void run() {
        this.activity.setProgressVisible(this.visible);
    }
}
