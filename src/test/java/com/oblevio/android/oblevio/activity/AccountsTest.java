/*
 * Exercises the account screens against the API host: e-mail login, sign-up, password recovery and
 * the login prompt. Each test seeds a user on the server and fills a form step by step. It checks
 * how each outcome shows up: form validation, a server refusal, or success. The result appears as
 * a field error, a toast, or a finished activity with RESULT_OK. Expected messages are read from
 * the app's own resources, so they match what the screens display.
 */
package com.oblevio.android.oblevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.social.KGSocialIntentService;
import com.oblevio.android.util.Dialogs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule
    public final TestRule screens = Host.screens();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getError is null while a field shows no error, which is what the sign-up test polls for
     * after a server refusal.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void logInWithEmailStoresTheTokenAndReturns() {
        // The account exists, so the first attempt fails on the wrong password alone.
        Host.api().addUser("kate@example.org", "secret1");
        LoginCredentialsActivity activity = Host.start(LoginCredentialsActivity.class, new Intent());

        type(activity, R.id.credentials_email, "kate@example.org");
        type(activity, R.id.credentials_password, "wrong!");
        activity.findViewById(R.id.credentials_login).performClick();
        // The login answer arrives asynchronously, so the test waits for the toast before it reads
        // the text.
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.msg_auth_fail), ShadowToast.getTextOfLatestToast());
        // A failed login must leave no session behind.
        assertFalse(ApiSession.isLoggedIn());

        type(activity, R.id.credentials_password, "secret1");
        activity.findViewById(R.id.credentials_login).performClick();
        // isFinishing is polled because the success path finishes the screen only after the server
        // answers.
        Host.waitFor(activity::isFinishing);
        assertTrue(ApiSession.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A successful login also starts the social service. The loop skips other started services
        // until it finds that one, and the test fails if it was never started.
        Intent social = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!social.getComponent().getClassName().equals(KGSocialIntentService.class.getName())) {
            social = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
    }

    @Test
    public void signUpChecksTheFormThenTheServerThenLogsIn() {
        Host.api().addUser("taken@example.org", "secret1");
        RegisterActivity activity = Host.start(RegisterActivity.class, new Intent());
        type(activity, R.id.register_name_edit, "Ann");

        // An address without an @ is rejected by the form itself, since the error is read right
        // after the click without waiting.
        type(activity, R.id.register_email_edit, "ann.example.org");
        activity.findViewById(R.id.register_submit).performClick();
        assertEquals(string(R.string.msg_invalid_email), error(activity, R.id.register_email_edit));

        type(activity, R.id.register_email_edit, "taken@example.org");
        // Five characters is one too few; the six-character password in the next step passes this
        // check.
        type(activity, R.id.register_password_edit, "12345");
        activity.findViewById(R.id.register_submit).performClick();
        assertEquals(string(R.string.msg_pswd_too_short), error(activity, R.id.register_password_edit));

        type(activity, R.id.register_password_edit, "123456");
        // A confirmation that differs from the password is flagged on the confirm field, not on
        // the password field.
        type(activity, R.id.register_confirm_edit, "654321");
        activity.findViewById(R.id.register_submit).performClick();
        assertEquals(string(R.string.msg_pswd_not_match), error(activity, R.id.register_confirm_edit));

        // The server refuses the e-mail that is taken, on its field.
        type(activity, R.id.register_confirm_edit, "123456");
        activity.findViewById(R.id.register_submit).performClick();
        // The server's refusal of the taken address comes back asynchronously, so the test polls
        // the e-mail field until the error appears.
        Host.waitFor(() -> error(activity, R.id.register_email_edit) != null);
        // A refused sign-up must not create a session.
        assertFalse(ApiSession.isLoggedIn());

        // Only the e-mail changes, because the name and the matching password pair already pass
        // the form.
        type(activity, R.id.register_email_edit, "new.member@example.org");
        activity.findViewById(R.id.register_submit).performClick();
        Host.waitFor(activity::isFinishing);
        // A successful sign-up logs the new user in before the screen finishes with RESULT_OK.
        assertTrue(ApiSession.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void passwordResetRefusesAnEmailWithoutAtAndSendsAGoodOne() {
        Host.api().addUser("lost@example.org", "secret1");
        PasswordRecoveryActivity activity = Host.start(PasswordRecoveryActivity.class, new Intent());

        // A missing @ is caught locally, the same way as on the sign-up form.
        type(activity, R.id.recovery_email, "lost.example.org");
        activity.findViewById(R.id.recovery_submit).performClick();
        assertEquals(string(R.string.msg_invalid_email), error(activity, R.id.recovery_email));

        // This address is well formed but has no account, so the server refuses it and the screen
        // reports that in a toast.
        type(activity, R.id.recovery_email, "nobody@example.org");
        activity.findViewById(R.id.recovery_submit).performClick();
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.msg_password_reset_failed), ShadowToast.getTextOfLatestToast());

        type(activity, R.id.recovery_email, "lost@example.org");
        activity.findViewById(R.id.recovery_submit).performClick();
        Host.waitFor(activity::isFinishing);
        // The success toast is the latest one by the time the screen is finishing.
        assertEquals(string(R.string.msg_password_reset_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginPromptOpensTheLoginScreenWhichReturnsOnceLoggedIn() {
        MainActivity asking = Host.start(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The prompt is shown over the main screen, and its positive button asks for a login.
        Dialogs.showLoginDialog(asking);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, before the test reads which
        // activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(asking).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = Host.start(LoginActivity.class, login);
        activity.findViewById(R.id.login_email).performClick();
        Intent credentials = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginCredentialsActivity.class.getName(), credentials.getComponent().getClassName());
        // receiveResult delivers RESULT_OK as if the credentials screen had logged the user in.
        shadowOf(activity).receiveResult(credentials, Activity.RESULT_OK, null);

        // The login screen closes itself on that result. The screen that asked stays open and
        // starts nothing further.
        assertTrue(activity.isFinishing());
        assertFalse(asking.isFinishing());
        assertNull(shadowOf(asking).getNextStartedActivity());
    }
}
