package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;

/**
 * Contract of the password reset screen.
 */
public interface PasswordRecoveryView {

    void showProgress(boolean show);
    void onResetSuccess();
    void onResetFailed();

    ApiManager getApiClient();
}
