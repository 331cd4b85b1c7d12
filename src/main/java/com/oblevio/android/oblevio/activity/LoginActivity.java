package com.oblevio.android.oblevio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.oblevio.AuthView;
import com.oblevio.android.oblevio.loaders.AuthPresenter;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;

/**
 * Log-in choice: a social provider, or e-mail and password on the next screen. Returns RESULT_OK
 * once the user is logged in.
 */
public class LoginActivity extends BaseActivity implements AuthView {

    private static final int REQUEST_LOGIN = 1;

    private View progressView;
    private AuthView.LoginPresenter presenter;

    private SocialAdapter.Provider failedProvider;
    private AuthInfo failedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressView = findViewById(R.id.login_progress);
        findViewById(R.id.login_close).setOnClickListener(LoginCloseClickListener.create(this));
        findViewById(R.id.login_google).setOnClickListener(LoginGoogleClickListener.create(this));
        findViewById(R.id.login_twitter).setOnClickListener(LoginTwitterClickListener.create(this));
        findViewById(R.id.login_facebook).setOnClickListener(LoginFacebookClickListener.create(this));
        findViewById(R.id.login_vk).setOnClickListener(LoginVkClickListener.create(this));
        findViewById(R.id.login_email).setOnClickListener(LoginEmailClickListener.create(this));
        findViewById(R.id.login_signup).setOnClickListener(this::onSignupClick);

        presenter = new AuthPresenter(this);
        presenter.registerSocialListener();
        SocialManager.getInstance().dispatchCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.trackScreen("Login Screen");
    }

    @Override
    protected void onDestroy() {
        presenter.unregisterSocialListener();
        SocialManager.getInstance().dispatchDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // The e-mail log-in and the sign-up both end with a logged-in user.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            onLoginSuccess();
        }
    }

    final void onCloseClick(View view) {
        finish();
    }

    final void onEmailLoginClick(View view) {
        startActivityForResult(new Intent(this, LoginCredentialsActivity.class), REQUEST_LOGIN);
    }

    final void onSignupClick(View view) {
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_LOGIN);
    }

    final void onVkLoginClick(View view) {
        loginWith(SocialAdapter.Provider.VKontakte);
    }

    final void onFacebookLoginClick(View view) {
        loginWith(SocialAdapter.Provider.Facebook);
    }

    final void onTwitterLoginClick(View view) {
        loginWith(SocialAdapter.Provider.Twitter);
    }

    final void onGoogleLoginClick(View view) {
        loginWith(SocialAdapter.Provider.GooglePlus);
    }

    /**
     * The provider's sign-in starts once the press has been drawn.
     */
    private void loginWith(SocialAdapter.Provider provider) {
        progressView.post(LoginIndexRunnable.create(this, provider.getValue()));
    }

    final void loginWithProviderIndex(int providerIndex) {
        presenter.loginWithSocial(SocialAdapter.Provider.values()[providerIndex]);
    }

    /**
     * A social profile that no user has: the user may sign up with it.
     */
    @Override
    public void onSocialAuthFailed(SocialAdapter.Provider provider, AuthInfo info) {
        failedProvider = provider;
        failedInfo = info;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dlg_social_signup_message, provider.getTitle()))
                .setPositiveButton(R.string.dlg_social_signup_button, LoginDialogClickListener.create(this))
                .setNegativeButton(android.R.string.cancel, LoginDialogClickListener.create(this))
                .show();
    }

    final void onDialogButtonClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("provider", failedProvider);
            intent.putExtra("social_data", failedInfo);
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            SocialManager.getInstance().logout(failedProvider);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Sign-in answers may come on another thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(LoginVisibilityRunnable.create(this, visible));
            return;
        }
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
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
