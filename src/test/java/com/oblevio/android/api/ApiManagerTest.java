/*
 * Tests ApiManager against the stub API server through a MainActivity started by Host. Each test
 * runs a RoboSpice request and pumps the main looper with Host.waitFor until its callback reports
 * the end. It then checks the result or error, the preferences, SocialManager's links and the
 * local broadcasts the app sent. The screens rule tears the activity down after each test and
 * signs the social accounts out.
 */
package com.oblevio.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblevio.android.Host;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.callback.SocialProfilesCallback;
import com.oblevio.android.api.exception.FormException;
import com.oblevio.android.api.model.json.KGApiAuthData;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiFormError;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.PromoRequest;
import com.oblevio.android.api.request.SignupRequest;
import com.oblevio.android.api.request.SocialAccountRequests;
import com.oblevio.android.api.request.VersionInfoRequest;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.SocialAdapter.Provider;
import com.oblevio.android.social.SocialManager;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stub.api.ApiServer;

/**
 * Robolectric supplies the Android framework, so the activity, the bound service and the main
 * looper all run inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    /**
     * Destroys the MainActivity opened in startActivity once each test is over.
     */
    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Client taken from the activity. It runs requests through the RoboSpice service that Host
     * binds.
     */
    private ApiManager api;

    /**
     * Keeps what the API call ended with.
     */
    static class Result<T> extends ApiCallback<T> {
        /**
         * Set by onSuccess and left null on failure.
         */
        T value;
        SpiceException error;
        /**
         * Set in onFinish, which is reached on success and on failure alike, so tests wait on it
         * rather than on value or error.
         */
        boolean done;

        @Override
        protected void onSuccess(T result) {
            value = result;
        }

        @Override
        protected void onError(SpiceException e) {
            error = e;
        }

        @Override
        protected void onFinish() {
            done = true;
        }
    }

    @Before
    public void startActivity() {
        // A new screen is opened for each test, so every test gets its own client.
        MainActivity activity = Host.start(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        api = activity.getApiClient();
    }

    /**
     * Runs the request and blocks by idling the main looper until onFinish has run. If it has not
     * run within ten seconds, Host.waitFor throws an AssertionError.
     */
    private <T> Result<T> run(SpiceRequest<T> request) {
        Result<T> result = new Result<>();
        api.execute(request, result);
        Host.waitFor(() -> result.done);
        return result;
    }

    @Test
    public void formFieldsAreSentAndA400BringsItsFieldErrors() {
        // The stub receives a name, the short password "123" and the e-mail "ann.example", which
        // has no at sign.
        Result<?> result = run(new SignupRequest("Ann", "123", "ann.example", Provider.unknown, null));

        // RoboSpice wraps the API's own exception, so the form error is the cause of the reported
        // error.
        assertTrue(result.error.getCause() instanceof FormException);
        FormException exception = (FormException) result.error.getCause();
        assertEquals(400, exception.getStatusCode());
        List<String> fields = new ArrayList<>();
        for (KGApiFormError.FieldError error : exception.getFormError().getErrors()) {
            fields.add(error.getField());
        }
        // The name was received, so only the e-mail and the short password are refused.
        assertEquals(List.of("email", "password1"), fields);

        KGApiError[] mapped = new KGApiError[1];
        // The same request again, this time through ErrorMappingCallback, which reduces the
        // failure to one KGApiError and passes it to onResult.
        api.execute(new SignupRequest("Ann", "123", "ann.example", Provider.unknown, null), new ErrorMappingCallback<KGApiAuthData>() {
            @Override
            public void onResult(KGApiAuthData data, KGApiError error) {
                mapped[0] = error;
            }
        });
        // The wait is on the error because data is not set on failure.
        Host.waitFor(() -> mapped[0] != null);
        assertEquals(400, mapped[0].getCode());
    }

    @Test
    public void aNetworkErrorWithoutAMessageEndsTheCall() {
        Result<Object> result = new Result<>();
        // Feeds a failure straight into the callback without any request, to show that a network
        // error with no HTTP status still reaches onFinish.
        result.onRequestFailure(new NetworkException("down", new IOException()));
        assertTrue(result.done);

        KGApiError[] mapped = new KGApiError[1];
        new ErrorMappingCallback<Object>() {
            @Override
            public void onResult(Object data, KGApiError error) {
                mapped[0] = error;
            }
        }.onRequestFailure(new NetworkException("down", new IOException()));
        // With no HTTP status to map, the mapped error's code is 0.
        assertEquals(0, mapped[0].getCode());
    }

    @Test
    public void linkedSocialAccountsOfTheUserReachTheAdapters() {
        ApiServer server = Host.api();
        // The stub issues a token for this account and links a VK uid to it. Storing the token in
        // the preferences makes the list request authenticated.
        String token = server.issueToken("linked@example.org");
        server.linkSocialAccount(token, "vk", "4242");
        AppPrefs.getInstance().setToken(token);

        Result<PagedResponse.SocialAccountPage> result = new Result<>();
        // SocialProfilesCallback's own success handling is what passes the linked accounts to
        // SocialManager; only onFinish is overridden to mark the end.
        api.execute(new SocialAccountRequests.SocialAccountListRequest(), new SocialProfilesCallback() {
            @Override
            public void onFinish() {
                result.done = true;
            }
        });
        Host.waitFor(() -> result.done);

        assertTrue(SocialManager.getInstance().isConnected(Provider.VKontakte));
        assertFalse(SocialManager.getInstance().isConnected(Provider.Facebook));
        // The uid is kept under the provider's string form as key.
        assertEquals("4242", AppPrefs.getInstance().getUid(Provider.VKontakte.toString()));
    }

    @Test
    public void a401LogsTheUserAndTheSocialAccountsOut() {
        // A token the stub never issued, so the list request is refused with a 401.
        AppPrefs.getInstance().setToken("expired");
        // A linked VK account is saved first, so that the 401 can be seen to clear it.
        SocialManager.getInstance().saveUids(java.util.Map.of(Provider.VKontakte, "77"));
        List<String> broadcasts = listen("ACTION_AUTH_STATUS_CHANGED");

        Result<?> result = run(new SocialAccountRequests.SocialAccountListRequest());

        assertTrue(result.error != null);
        assertNull(AppPrefs.getInstance().getToken());
        assertFalse(ApiSession.isLoggedIn());
        assertFalse(SocialManager.getInstance().isConnected(Provider.VKontakte));
        // Exactly one status broadcast for the one refused call.
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void noNetworkIsReportedToTheScreens() {
        // The receiver is registered before going offline, so the broadcast cannot be missed.
        List<String> broadcasts = listen("ACTION_NETWORK_STATUS_CHANGED");
        Host.goOffline();

        Result<?> result = run(new VersionInfoRequest());

        // Here the error itself is the NoNetworkException, not its cause.
        assertTrue(result.error instanceof NoNetworkException);
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void aCachedLoadAnswersFromTheCacheWithinItsTimeOnly() throws Exception {
        PromoRequest request = new PromoRequest();
        Result<PagedResponse.PromoPage> first = new Result<>();
        // An expiry of 86400000 ms (24 × 60 × 60 × 1000) keeps the page fresh for a day; the stub
        // serves two promos.
        api.executeCached(request, request.getAlias(), 86400000L, first);
        Host.waitFor(() -> first.done);
        assertEquals(2, first.value.getResults().size());

        Host.goOffline();
        Result<PagedResponse.PromoPage> cached = new Result<>();
        // Offline, yet the same alias answers from the cache, because the stored page is still
        // within its day.
        api.executeCached(new PromoRequest(), request.getAlias(), 86400000L, cached);
        Host.waitFor(() -> cached.done);
        assertEquals(2, cached.value.getResults().size());

        // After a 5 ms sleep the stored page is older than the 1 ms expiry below, so the cache is
        // passed over, and offline the load fails.
        Thread.sleep(5);
        Result<PagedResponse.PromoPage> expired = new Result<>();
        api.executeCached(new PromoRequest(), request.getAlias(), 1L, expired);
        Host.waitFor(() -> expired.done);
        assertTrue(expired.error instanceof NoNetworkException);
    }

    private List<String> listen(String action) {
        // The list is returned at once and fills as broadcasts are delivered while the looper
        // runs.
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return received;
    }
}
