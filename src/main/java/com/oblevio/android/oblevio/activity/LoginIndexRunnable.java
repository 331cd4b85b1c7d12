package com.oblevio.android.oblevio.activity;

/**
 * Defers LoginActivity.loginWithProviderIndex with the index captured at creation. The value is
 * passed as is, with no range check here.
 */
final class LoginIndexRunnable implements Runnable {
    private final LoginActivity activity;
    private final int index;

    private LoginIndexRunnable(LoginActivity loginActivity, int index) {
        this.activity = loginActivity;
        this.index = index;
    }

    public static Runnable create(LoginActivity loginActivity, int index) {
        return new LoginIndexRunnable(loginActivity, index);
    }

    @Override
    public void run() {
        this.activity.loginWithProviderIndex(this.index);
    }
}
