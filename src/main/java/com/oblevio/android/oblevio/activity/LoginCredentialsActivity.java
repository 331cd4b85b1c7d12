package com.oblevio.android.oblevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.oblevio.AuthView;
import com.oblevio.android.oblevio.loaders.AuthPresenter;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;

/**
 * Log-in with e-mail and password; returns RESULT_OK once the user is logged in.
 */
public class LoginCredentialsActivity extends BaseActivity implements AuthView {

    private EditText emailEdit;
    private EditText passwordEdit;
    private View progressView;
    private AuthView.LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_credentials);

        emailEdit = findViewById(R.id.credentials_email);
        passwordEdit = findViewById(R.id.credentials_password);
        progressView = findViewById(R.id.credentials_progress);
        findViewById(R.id.credentials_close).setOnClickListener(LoginCredentialsCloseClickListener.create(this));
        findViewById(R.id.credentials_forgot).setOnClickListener(LoginCredentialsForgotClickListener.create(this));
        findViewById(R.id.credentials_login).setOnClickListener(LoginCredentialsLoginClickListener.create(this));

        presenter = new AuthPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.trackScreen("Login Credentials Screen");
    }

    final void onCloseClick(View view) {
        dismissKeyboard(null);
        finish();
    }

    final void onForgotPasswordClick(View view) {
        startActivity(new Intent(this, PasswordRecoveryActivity.class));
    }

    final void onLoginClick(View view) {
        dismissKeyboard(null);
        presenter.login(emailEdit.getText().toString().trim(), passwordEdit.getText().toString());
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only a social log-in can fail this way, and this screen has none.
     */
    @Override
    public void onSocialAuthFailed(SocialAdapter.Provider provider, AuthInfo info) {
    }

    @Override
    public void onLoginSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public ApiManager getApiManager() {
        return getApiClient();
    }
}
