package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;

/**
 * Contract of the log-in screens; LoginPresenter logs in with e-mail and password or with a social
 * provider.
 */
public interface AuthView {

    // Actions

    void setProgressVisible(boolean visible);
    void showMessage(int message);
    void onSocialAuthFailed(SocialAdapter.Provider provider, AuthInfo info);
    void onLoginSuccess();

    // Accessors

    ApiManager getApiManager();

    // Implementation

    interface LoginPresenter {
        void login(String email, String password);
        void loginWithSocial(SocialAdapter.Provider provider);
        void registerSocialListener();
        void unregisterSocialListener();
    }
}
