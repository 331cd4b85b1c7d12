package com.oblevio.android.oblevio.activity;

/**
 * Defers LoginActivity.handleIndex with the index captured at creation. The value is passed as is,
 * with no range check here.
 */
final class LoginIndexRunnable implements Runnable {
    private final LoginActivity activity;
    private final int index;

    private LoginIndexRunnable(LoginActivity loginActivity, int i) {
        this.activity = loginActivity;
        this.index = i;
    }

    public static Runnable create(LoginActivity loginActivity, int i) {
        return new LoginIndexRunnable(loginActivity, i);
    }

    @Override
    public void run() {
        this.activity.handleIndex(this.index);
    }
}
