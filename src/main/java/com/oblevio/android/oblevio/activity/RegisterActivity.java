/*
 * Account registration screen, used either for a plain email and password sign-up or to complete a
 * sign-up begun with a social provider. onCreate reads an optional provider and AuthInfo from the
 * launching intent and builds the RegistrationLoader to match. The loader then drives the view
 * through RegisterView callbacks such as showPasswordFields, onNameFilled, showFieldError and
 * onRegisterSuccess. submitRegistration validates the fields locally before calling register, and
 * on success the activity returns RESULT_OK to its caller. SocialManager is told of creation here
 * and asked to log out on destroy when no session exists.
 */
package com.oblevio.android.oblevio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.oblevio.RegisterView;
import com.oblevio.android.oblevio.loaders.RegistrationLoader;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.KGSocialIntentService;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterView {

    private ProgressDialog progressDialog;

    private ViewGroup formLayout;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView requirementsText;
    private View submitView;

    private Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init UI elements
        formLayout = (ViewGroup)findViewById(R.id.register_form);
        nameEdit = (EditText)findViewById(R.id.register_name_edit);
        emailEdit = (EditText)findViewById(R.id.register_email_edit);
        passwordEdit = (EditText)findViewById(R.id.register_password_edit);
        confirmEdit = (EditText)findViewById(R.id.register_confirm_edit);
        requirementsText = (TextView)findViewById(R.id.register_requirements_text);
        submitView = findViewById(R.id.register_submit);

        // Resetting the typeface to the default and masking with a transformation method keeps
        // these fields in the same font as the others while hiding the typed text.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmEdit.setTypeface(Typeface.DEFAULT);
        confirmEdit.setTransformationMethod(new PasswordTransformationMethod());

        // These tags are the field ids showFieldError looks up with findViewWithTag, so an error
        // for "email" lands on emailEdit. Changing a tag breaks that mapping.
        nameEdit.setTag("display_name");
        emailEdit.setTag("email");
        passwordEdit.setTag("password1");
        confirmEdit.setTag("password2");

        submitView.setOnClickListener(this);

        // Create progress dialog to avoid user actions when loading
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.common_wait));

        // Init presenter
        SocialAdapter.Provider provider = (SocialAdapter.Provider)getIntent().getSerializableExtra("provider");
        AuthInfo authInfo = (AuthInfo)getIntent().getSerializableExtra("social_data");
        // The social constructor is used only when the intent carries both a provider other than
        // unknown and an AuthInfo. A missing or partial pair falls back to plain email
        // registration.
        if (provider != null && provider != SocialAdapter.Provider.unknown && authInfo != null) {
            presenter = new RegistrationLoader(this, provider, authInfo);
        } else {
            presenter = new RegistrationLoader(this);
        }

        // Init social manager
        SocialManager.getInstance().dispatchCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.trackScreen("Register Screen");
    }

    @Override
    protected void onDestroy() {
        // Log out of social accounts if the user is not logged in
        if (!ApiSession.isLoggedIn()) {
            SocialManager.getInstance().logoutAll();
        }

        progressDialog.dismiss();
        progressDialog = null;

        dismissKeyboard(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle Toolbar's back button press
        switch (item.getItemId()) {
            case android.R.id.home:
                dismissKeyboard(null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPasswordFields() {
        // Restores the three password views that onNameFilled hides.
        passwordEdit.setVisibility(View.VISIBLE);
        confirmEdit.setVisibility(View.VISIBLE);
        requirementsText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNameFilled(String name) {
        // Fills the name supplied by the loader and hides all three password views.
        nameEdit.setText(name);
        passwordEdit.setVisibility(View.GONE);
        confirmEdit.setVisibility(View.GONE);
        requirementsText.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.hide();
        }
    }

    @Override
    public void showToast(int messageId) {
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFieldError(String fieldId, String message) {
        // A field id with no matching tag finds no view and the message is dropped. A match gets
        // the error and focus.
        EditText editText = (EditText)formLayout.findViewWithTag(fieldId);
        if (editText != null) {
            editText.setError(message);
            editText.requestFocus();
        }
    }

    @Override
    public void onRegisterSuccess() {
        // The social intent service is started before the activity closes with RESULT_OK.
        startService(KGSocialIntentService.createIntent(this));
        dismissKeyboard(null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the submit view registers this listener, so other ids fall through without action.
        switch (view.getId()) {
            case R.id.register_submit:
                submitRegistration();
                break;
        }
    }

    private void submitRegistration() {
        // Old errors are cleared first, so only the first failing check below shows a message.
        nameEdit.setError(null);
        emailEdit.setError(null);
        passwordEdit.setError(null);
        confirmEdit.setError(null);

        // Collect info from fields
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmEdit.getText().toString();

        // Validate fields
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            emailEdit.setError(getString(R.string.msg_invalid_email));
            emailEdit.requestFocus();
        } else if (TextUtils.isEmpty(name)) {
            nameEdit.setError(getString(R.string.msg_invalid_name));
            nameEdit.requestFocus();
        } else {
            // Password is only checked when not registering through a social account
            if (!presenter.isSocialReady()) {
                // At least 6 characters are required: "abc12" fails as too short, while "abc123"
                // passes and then must equal the confirmation.
                if (TextUtils.isEmpty(password) || password.length() < 6) {
                    passwordEdit.setError(getString(R.string.msg_pswd_too_short));
                    passwordEdit.requestFocus();
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    confirmEdit.setError(getString(R.string.msg_pswd_not_match));
                    confirmEdit.requestFocus();
                    return;
                }
            }

            // The password is passed in the social case too, where it was not checked and may be
            // empty.
            presenter.register(name, email, password);
            dismissKeyboard(null);
        }
    }

}
