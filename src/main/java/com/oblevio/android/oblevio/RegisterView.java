package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;

/**
 * Contract of the sign-up screen; the Presenter signs up by e-mail or with a social profile.
 */
public interface RegisterView {

    void showPasswordFields();
    void onNameFilled(String name);
    void showProgress(boolean show);
    void showFieldError(String fieldId, String message);
    void showToast(int messageId);
    void onRegisterSuccess();

    ApiManager getApiClient();

    interface Presenter {
        boolean isSocialReady();
        void register(String username, String email, String password);
    }
}
