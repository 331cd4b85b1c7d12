/*
 * Base request listener that sorts failures and leaves the handling of outcomes to subclasses. A
 * failure is sorted by its cause. HTTP and form errors go to the status-code check. IOExceptions
 * whose message mentions auth are treated as unauthorized. Cancellations are logged. Missing
 * network or timeouts are logged and also trigger a network-status broadcast. In every case
 * onError and then onFinish run. On success, onSuccess and then onFinish run, so onFinish runs
 * once per completed request.
 */
package com.oblevio.android.api.callback;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.exception.FormException;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ApiCallback<RESULT> implements com.octo.android.robospice.request.listener.RequestListener<RESULT> {

    protected void onFinish() {

    }

    /**
     * Final, so subclasses cannot skip the sorting; they hook into onError, onUnauthorized and
     * onFinish instead.
     */
    @Override
    public final void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException error) {
        if (error.getCause() instanceof FormException) {
            handleHttpError((FormException) error.getCause());
        } else if (error.getCause() instanceof HttpResponseException) {
            final HttpResponseException exception = (HttpResponseException) error.getCause();
            // A plain HTTP failure is wrapped in a FormException that carries its status, so both
            // kinds share handleHttpError.
            final FormException exc = new FormException(exception.getMessage());
            exc.setStatusCode(exception.getStatusCode());
            handleHttpError(exc);
        } else if (error instanceof com.octo.android.robospice.exception.NetworkException
            && error.getCause().getClass().equals(IOException.class) && error.getCause().getMessage() != null
            && (error.getCause().getMessage().contains("auth") || error.getCause().getMessage().contains("Auth"))) {
            // Only an exact IOException counts here, not a subclass, and its message must contain
            // "auth" or "Auth".
            onUnauthorized(error);
        } else if (error instanceof com.octo.android.robospice.exception.RequestCancelledException) {
            AppLog.log("Api request cancelled");
        } else if (error instanceof com.octo.android.robospice.exception.NoNetworkException || error.getCause() instanceof SocketTimeoutException) {
            // A timeout is reported as a network change too, so listeners check connectivity
            // again.
            AppBroadcasts.sendNetworkStatusChanged();
            AppLog.log("No network exception");
        } else {
            AppLog.log("Unknown API exception");
        }
        onError(error);
        onFinish();
    }

    protected void onError(final com.octo.android.robospice.persistence.exception.SpiceException error) {

    }

    @Override
    public final void onRequestSuccess(final RESULT result) {
        onSuccess(result);
        onFinish();
    }

    protected void onSuccess(final RESULT result) {

    }

    /**
     * By default a 401 ends the whole session. Callbacks that can get a 401 without the session
     * being invalid override this to only log.
     */
    protected void onUnauthorized(Exception e) {
        AppLog.log("401 ERROR : %s", e.getMessage());
        ApiSession.logout();
    }

    private void handleHttpError(final FormException exception) {
        // Only 401 changes any state. Other statuses, for example 404, are just logged and still
        // reach onError.
        if (exception.getStatusCode() == 401) {
            onUnauthorized(exception);
        } else {
            AppLog.log("HTTP ERROR: %d", exception.getStatusCode());
        }
    }
}
