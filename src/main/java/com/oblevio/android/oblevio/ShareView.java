/*
 * Contract for a share screen. The view has loading, hiding, enabling and text calls, and the
 * nested ShareActions reports a sent share and answers whether sharing is allowed.
 */
package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;

public interface ShareView {

    // Actions

    void showLoading();
    void hideShare();
    void setShareEnabled(boolean enabled);
    void showShareText(String hint, String message);
    void showMessage(int message);

    void showShareUrl(String iid);

    // Accessors

    ApiManager getApi();

    // Implementation

    interface ShareActions {

        void onShareSent(String iid, String hint, String message);
        boolean isShareAllowed();
    }
}
