/*
 * Drives the sign-up form of a RegisterView: register sends a SignupRequest with the name, email,
 * password and any social network and profile given at construction, and this loader gets the
 * result as an AuthCallback. Validation failures are mapped to per-field errors, and other
 * failures become a toast and a log line.
 */
package com.oblevio.android.oblevio.loaders;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.exception.FormException;
import com.oblevio.android.api.callback.AuthCallback;
import com.oblevio.android.api.model.json.KGApiAuthData;
import com.oblevio.android.api.model.json.KGApiFormError;
import com.oblevio.android.api.request.SignupRequest;
import com.oblevio.android.oblevio.RegisterView;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;

public class RegistrationLoader extends AuthCallback implements RegisterView.Presenter {
    private final RegisterView view;
    private final ApiManager api;
    private SocialAdapter.Provider network = SocialAdapter.Provider.unknown;
    private AuthInfo profile = null;

    /**
     * Plain sign-up: network stays unknown and profile null, so isSocialReady is false and the
     * password fields are shown.
     */
    public RegistrationLoader(RegisterView view) {
        this.view = view;
        this.api = view.getApiClient();
        view.showPasswordFields();
    }

    /**
     * Social sign-up: profile must not be null, as its username is put into the name field at
     * once.
     */
    public RegistrationLoader(RegisterView view, SocialAdapter.Provider network, AuthInfo profile) {
        this.view = view;
        this.api = view.getApiClient();
        this.network = network;
        this.profile = profile;
        view.onNameFilled(profile.getUsername());
    }

    @Override
    public void register(String username, String email, String password) {
        view.showProgress(true);
        api.execute(new SignupRequest(username, password, email, network, profile), this);
    }

    @Override
    public boolean isSocialReady() {
        return network != null && network != SocialAdapter.Provider.unknown && profile != null;
    }

    @Override
    protected void onError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
        view.showProgress(false);
        String template;
        if (spiceException.getCause() instanceof FormException) {
            FormException e = (FormException) spiceException.getCause();
            template = "User registration failed with error (%d): %s";
            String errorMessage = e.getMessage();
            int statusCode = e.getStatusCode();
            errorMessage = String.format(template, statusCode, errorMessage);

            // Only a 400 lists field errors; other form failures are logged with no message to the
            // user.
            if (statusCode == 400) {
                // If the form error or its list cannot be read, one general toast replaces the
                // field messages.
                try {
                    for (KGApiFormError.FieldError fieldError : e.getFormError().getErrors()) {
                        view.showFieldError(fieldError.getField(), fieldError.getMessage());
                    }
                } catch (Exception ex) {
                    view.showToast(R.string.msg_register_fail);
                    ex.printStackTrace();
                }
            }

            AppLog.debug(errorMessage);
        } else {
            template = "User registration failed with error: %s";
            view.showToast(R.string.msg_register_fail);
            // Uses the exception itself when it has no cause, so the log line always has a message
            // source.
            Throwable innerException = spiceException.getCause() != null ? spiceException.getCause() : spiceException;
            AppLog.debug(String.format(template, innerException.getMessage()));
        }
    }

    @Override
    protected void onSuccess(KGApiAuthData response) {
        // A null response is ignored.
        if (response != null) {
            // super.onSuccess runs first, so the auth data is handled before the view hears of
            // success.
            super.onSuccess(response);
            // Only whether a token came back is logged, never its value.
            AppLog.log("New user registered with token: %s",
                    response.getToken() == null ? "no token" : "<hidden>");
            AppLog.trackAction("User registered");
            view.onRegisterSuccess();
        }
    }
}
