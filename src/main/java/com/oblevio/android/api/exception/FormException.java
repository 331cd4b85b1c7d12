/*
 * IOException that carries the HTTP status and an optional parsed form error from the API. The
 * status stays 0 until setStatusCode is called, which ApiCallback does when it wraps an HTTP
 * failure.
 */
package com.oblevio.android.api.exception;

import com.oblevio.android.api.model.json.KGApiFormError;

import java.io.IOException;

public class FormException extends IOException {

	private KGApiFormError formError;

	private int statusCode;

	public void setFormError(KGApiFormError formError) {
		this.formError = formError;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public KGApiFormError getFormError() {
		return formError;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public FormException(String message) {
		super(message);
	}
}
