/*
 * Sends a password reset for an email and reports the outcome to a PasswordRecoveryView, acting as
 * its own request callback.
 */
package com.oblevio.android.oblevio.loaders;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.request.ResetPasswordRequest;
import com.oblevio.android.oblevio.PasswordRecoveryView;

public class PasswordResetLoader extends ErrorMappingCallback<Void> {
    private final PasswordRecoveryView view;
    private final ApiManager api;

    public PasswordResetLoader(PasswordRecoveryView view) {
        this.view = view;
        this.api = view.getApiClient();
    }

    public void resetPassword(String email) {
        view.showProgress(true);
        api.execute(new ResetPasswordRequest(email), this);
    }

    @Override
    public void onResult(Void result, KGApiError error) {
        if (error == null) {
            view.onResetSuccess();
        } else {
            view.onResetFailed();
        }

        // Progress is hidden after either outcome, once the view has been told.
        view.showProgress(false);
    }
}
