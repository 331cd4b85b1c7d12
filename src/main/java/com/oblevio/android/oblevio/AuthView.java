package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;

/**
 * Contract for screens that share to social providers; LoginPresenter receives the like, repost,
 * share and comment actions.
 */
public interface AuthView {

    // Actions

    void showLoading();
    void setSharingEnabled(boolean enabled);
    void showShareDialog(SocialAdapter.Provider provider, AuthInfo info);
    void showMessage(int message);

    // Accessors

    ApiManager getApi();

    // Implementation

    interface LoginPresenter {
        void onLikeClick();
        void onRepostClick();
        void onShareItem(SocialAdapter.Provider provider);
        void onPostComment(String message, String url);
    }
}
