/*
 * Adapts the callback to a single onResult(result, error) method. Success passes the result with a
 * null error. Failure passes a null result with a KGApiError built from the cause. The status code
 * comes from HTTP and form errors, is 401 for auth-related IOExceptions, and 0 otherwise.
 */
package com.oblevio.android.api.callback;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.api.exception.FormException;
import com.oblevio.android.api.model.json.KGApiError;

import java.io.IOException;

public abstract class ErrorMappingCallback<RESULT> extends ApiCallback<RESULT> {

	public abstract void onResult(RESULT result, KGApiError error);

	/**
	 * Final, like onSuccess, so subclasses receive every outcome through onResult only.
	 */
	@Override
	protected final void onError(final com.octo.android.robospice.persistence.exception.SpiceException error) {
		KGApiError apiError;
		if (error.getCause() instanceof HttpResponseException) {
			final HttpResponseException exception = (HttpResponseException) error.getCause();
			apiError = new KGApiError(exception.getStatusCode(), exception.getStatusMessage());
		} else if (error.getCause() instanceof FormException) {
			apiError = new KGApiError(((FormException) error.getCause()).getStatusCode(), error.getCause().getMessage());
		} else if (error instanceof com.octo.android.robospice.exception.NetworkException
			&& error.getCause().getClass().equals(IOException.class) && error.getCause().getMessage() != null
			&& (error.getCause().getMessage().contains("auth") || error.getCause().getMessage().contains("Auth"))) {
			final Throwable cause = error.getCause() != null ? error.getCause() : error;
			apiError = new KGApiError(401, cause.getMessage());
		} else {
			final Throwable cause = error.getCause() != null ? error.getCause() : error;
			// 0 marks a failure with no HTTP status, such as a lost connection. The message comes
			// from the cause when there is one.
			apiError = new KGApiError(0, cause.getMessage());
		}
		onResult(null, apiError);
	}

	@Override
	protected final void onSuccess(final RESULT result) {
		onResult(result, null);
	}
}
