/*
 * Password recovery screen. The user enters an email, submitRecovery checks it locally and hands
 * it to a PasswordResetLoader, which reports back through showProgress, onResetSuccess and
 * onResetFailed. A success shows a toast and closes the screen. A failure only shows a toast,
 * leaving the form open for another try. The progress dialog is built once in onCreate and reused
 * until onDestroy.
 */
package com.oblevio.android.oblevio.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.oblevio.PasswordRecoveryView;
import com.oblevio.android.oblevio.loaders.PasswordResetLoader;

public class PasswordRecoveryActivity extends BaseActivity implements PasswordRecoveryView {

    private ProgressDialog progressDialog;

    private EditText emailEdit;
    private Button submitButton;

    private PasswordResetLoader presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);

        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init UI elements
        emailEdit = (EditText)findViewById(R.id.recovery_email);
        submitButton = (Button)findViewById(R.id.recovery_submit);
        submitButton.setOnClickListener(this::onSubmitClick);

        // Create progress dialog to avoid user actions when loading
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.common_wait));

        // Init presenter
        presenter = new PasswordResetLoader(this);
    }

    final void onSubmitClick(View view) {
        submitRecovery();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.trackScreen("Password Recovery Screen");
    }

    @Override
    protected void onDestroy() {
        // Dismissing releases the dialog's window before the activity is destroyed; the field is
        // then cleared.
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
    public void showProgress(boolean show) {
        if (show) {
            progressDialog.show();
        } else {
            // hide keeps the dialog object, so a later showProgress(true) can show it again.
            progressDialog.hide();
        }
    }

    @Override
    public void onResetSuccess() {
        Toast.makeText(this, getString(R.string.msg_password_reset_success), Toast.LENGTH_SHORT).show();
        dismissKeyboard(null);
        finish();
    }

    @Override
    public void onResetFailed() {
        Toast.makeText(this, getString(R.string.msg_password_reset_failed), Toast.LENGTH_SHORT).show();
    }

    private void submitRecovery() {
        String email = emailEdit.getText().toString();

        // Validate fields
        emailEdit.setError(null);
        boolean isValid = true;

        // Empty text or text without "@" is rejected, so "user.example" fails and "a@b" passes. An
        // earlier error is cleared at the start of each submit by the setError(null) above.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            emailEdit.setError(getString(R.string.msg_invalid_email));
            isValid = false;
        }

        // Only a valid address reaches the loader; the keyboard is hidden after the request is
        // handed off.
        if (isValid) {
            presenter.resetPassword(email);
            dismissKeyboard(null);
        }
    }

}
