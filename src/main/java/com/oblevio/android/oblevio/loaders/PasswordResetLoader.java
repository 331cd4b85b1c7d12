package com.oblevio.android.oblevio.loaders;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.request.ResetPasswordRequest;
import com.oblevio.android.oblevio.PasswordResetView;

/**
 * Sends one password-reset request and reports its outcome to the view. The loader acts as its own
 * callback.
 */
public class PasswordResetLoader extends ErrorMappingCallback<Void> {
    private final PasswordResetView view;
    private final ApiManager api;

    public PasswordResetLoader(PasswordResetView view) {
        this.view = view;
        this.api = view.getApi();
    }

    public void resetPassword(String email) {
        view.setLoading(true);
        ResetPasswordRequest request = new ResetPasswordRequest(email);
        api.execute(request, this);
    }

    @Override
    public void onResult(Void result, KGApiError error) {
        if (error == null) {
            view.showResetSuccess();
        } else {
            view.showResetError();
        }

        // Loading is turned off in both the success and the error branch.
        view.setLoading(false);
    }
}
