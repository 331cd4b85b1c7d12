/*
 * Builds and runs HTTP calls against the API base address, parsing each response into the result
 * class the subclass names. A constructor fixes that class and the URL, then adds the v and lang
 * query parameters. Subclasses then change the shared URL, form fields, method and flags.
 * loadDataFromNetwork turns these into the body and headers, logs the request and maps the status
 * code to a result or an exception.
 */
package com.oblevio.android.api.request;

import android.os.Build;
import android.text.TextUtils;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.MultipartContent;
import com.oblevio.android.AppLog;
import com.oblevio.android.api.RetryPolicy;
import com.oblevio.android.api.exception.FormException;
import com.oblevio.android.api.model.json.KGApiFormError;
import com.oblevio.android.prefs.AppPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class ApiRequest<T> extends com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest<T> {

	/**
	 * The request URL. putParam, removeParam, addPathSegment and ensureTrailingSlash all change
	 * this one object in place, so every change must happen before loadDataFromNetwork sends it.
	 */
	private GenericUrl genericUrl;

    public GenericUrl getUrl() {
        return genericUrl;
    }

	public enum HttpMethod {
		GET,
		POST,
		PATCH,
		DELETE
	}

	public static final String USER_AGENT = String.format("CityGuide Android Client v%s(%s %s; Android %s)", "2.2.2", Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);

	private HttpMethod requestType = HttpMethod.GET;
	/**
	 * Form fields for a multipart body; when empty, the request has no body and claims a JSON
	 * content type. Being a HashMap, parts go out in no fixed order, and a repeated key replaces
	 * the earlier value.
	 */
	private HashMap<String, Object> formFields = new HashMap<>();
	private boolean keepAlive = true;
	private boolean authorization = false;

	public ApiRequest(Class<T> resultType, String path) {
		super(resultType);
		setRetryPolicy(new RetryPolicy(2));
		// A null or empty path gives the bare base URL, which subclasses extend with path
		// segments; otherwise buildUrl joins base and path.
		this.genericUrl = path == null || path.isEmpty() ? new GenericUrl(getBaseUrl()) : buildUrl(path);
		// Every request carries these two query parameters unless a subclass overwrites or removes
		// them.
		putParam("v", "1.3");
		putParam("lang", resolveLanguage());
	}

	public void setRequestType(HttpMethod requestType) {
		this.requestType = requestType;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setAuthorization(boolean authorization) {
		this.authorization = authorization;
	}

	public ApiRequest(Class<T> resultType) {
		this(resultType, null);
	}

	public void putParam(String key, Object value) {
		genericUrl.set(key, value);
	}

	public void removeParam(String key) {
		genericUrl.remove(key);
	}

	public void addPathSegment(String pathSegment) {
		genericUrl.getPathParts().add(pathSegment);
	}

	/**
	 * Reads the stored city once, when called; a later change in prefs does not reach a request
	 * already built.
	 */
	public void setDefaultLocation() {
		setLocationParam(AppPrefs.getInstance().getCity());
	}

	public void setLocationParam(String location) {
		putParam("location", location);
	}

	public void putFormField(String key, Object value) {
		formFields.put(key, value);
	}

	@Override
	public T loadDataFromNetwork() throws IOException {

		// Runs first so the sent path ends in a slash, e.g. base plus /auth is sent as base plus
		// /auth/.
		ensureTrailingSlash();

		HttpRequest request;
		HttpRequestFactory httpRequestFactory = getHttpRequestFactory();

		MultipartContent content = null;
		// Each field becomes one form-data part named by its key, holding the bytes of the value's
		// toString() in the platform charset, so a null value throws NullPointerException here.
		// The boundary is a fresh random UUID on each call.
		if (!formFields.isEmpty()) {
			content = new MultipartContent();
			content.setMediaType(new HttpMediaType("multipart/form-data")
					.setParameter("boundary", UUID.randomUUID().toString()));
			for (String key : formFields.keySet()) {
				MultipartContent.Part formField =  new MultipartContent.Part(new ByteArrayContent(null, formFields.get(key).toString().getBytes()));
				formField.setHeaders(new HttpHeaders().set("Content-Disposition",
						String.format("form-data; name=\"%s\"", key)));
				content.addPart(formField);
			}
		}

		// Only POST and PATCH carry the multipart body; DELETE has none, and GET is the fallback
		// for any other method.
		switch (requestType) {
			case POST:
				request = httpRequestFactory.buildPostRequest(genericUrl, content);
				break;
			case PATCH:
				request = httpRequestFactory.buildPatchRequest(genericUrl, content);
				break;
			case DELETE:
				request = httpRequestFactory.buildDeleteRequest(genericUrl);
				break;
			default:
				request = httpRequestFactory.buildGetRequest(genericUrl);
				break;
		}
		request.setConnectTimeout(10000);
		// Multipart bodies keep the media type that carries their boundary; only requests without
		// form fields claim JSON.
		if (formFields.isEmpty()) {
			request.getHeaders().setContentType("application/json");
		}
		request.getHeaders().setUserAgent(USER_AGENT);

		if (!this.keepAlive) {
			request.getHeaders().set("Connection", "close");
		}

		if (this.authorization) {
			String token = AppPrefs.getInstance().getToken();
			// With no flag, or a missing or empty token, the request goes out without an
			// Authorization header instead of failing.
			if (!TextUtils.isEmpty(token)) {
				request.getHeaders().setAuthorization(String.format("Token %s", token));
			}
		}
		request.setParser(new com.google.api.client.json.jackson2.JacksonFactory().createJsonObjectParser());
		// Passes false to setThrowExceptionOnExecuteError, so the status check below handles non-success codes.
		request.setThrowExceptionOnExecuteError(false);

		logRequest(request);

		HttpResponse response = null;

        response = request.execute();

		// Any 2xx status is success; a Void result class returns null without reading the body.
		if (response.isSuccessStatusCode()) {
			return getResultType().equals(Void.class) ? null : response.parseAs(getResultType());
		} else {
			// A 400 becomes a FormException holding the parsed form error and status code. If that
			// body cannot be parsed, a plain HttpResponseException is thrown instead, as for every
			// other non-success status.
			if (response.getStatusCode() == 400) {
				FormException exception = new FormException("bad request");
				try {
					exception.setFormError(response.parseAs(KGApiFormError.class));
					exception.setStatusCode(response.getStatusCode());
				} catch (IOException e) {
					throw new HttpResponseException(response);
				}
				throw exception;
			} else {
				throw new HttpResponseException(response);
			}
		}
	}

	public T executeWithDefaultFactory() throws IOException {
		setHttpRequestFactory(new com.google.api.client.http.javanet.NetHttpTransport().createRequestFactory());
		return loadDataFromNetwork();
	}

	/**
	 * Runs the request on the calling thread, then calls the listener with the result or with the
	 * IOException wrapped; it returns null on failure. Runtime exceptions are not caught.
	 */
	public T executeAsync(com.octo.android.robospice.request.listener.RequestListener<T> listener) {
		T object = null;
		try {
			object = executeWithDefaultFactory();
			listener.onRequestSuccess(object);
		} catch (IOException e) {
			listener.onRequestFailure(new com.octo.android.robospice.persistence.exception.SpiceException(e));
		}
		return object;
	}

	/**
	 * Form fields are listed only for POST, so PATCH bodies are not logged. Any key containing
	 * password or token, such as password1 or oauth_token_secret, is masked.
	 */
	private void logRequest(HttpRequest request) {
		AppLog.log("%s -> %s", requestType, genericUrl.toString());
		StringBuilder builder = new StringBuilder();
		builder.append("Request:\nHEADERS:");
		for (Map.Entry<String, Object> entry : request.getHeaders().entrySet()) {
			// the auth token is masked
			boolean secret = entry.getKey().equalsIgnoreCase("Authorization");
			builder.append("\n").append(entry.getKey()).append(" : ").append(secret ? "***" : entry.getValue().toString());
		}
		if (requestType == HttpMethod.POST) {
			builder.append("\nPARAMETERS:");
			for (Map.Entry<String, Object> entry : formFields.entrySet()) {
				// passwords and tokens are masked
				boolean secret = entry.getKey().contains("password") || entry.getKey().contains("token");
				builder.append("\n").append(entry.getKey()).append(" : ").append(secret ? "***" : entry.getValue().toString());
			}
		}
		AppLog.log(builder.toString());
	}

	/**
	 * The API's address; the setting "com.oblevio.android.api_url" points the app at another
	 * server, such as a stand-in on this machine.
	 */
	public static String getBaseUrl() {
		return System.getProperty("com.oblevio.android.api_url", "https://city-guide.example/api");
	}

	/**
	 * Adds a slash between base and path unless the path starts with one, so auth and /auth give
	 * the same URL.
	 */
	private GenericUrl buildUrl(String subUrl) {
		String template = subUrl.startsWith("/") ? "%s%s" : "%s/%s";
		return new GenericUrl(String.format(template, getBaseUrl(), subUrl));
	}

	/**
	 * The check makes a repeat call on the same request add no second slash.
	 */
	private void ensureTrailingSlash() {
		if (!genericUrl.getRawPath().endsWith("/")) {
			genericUrl.appendRawPath("/");
		}
	}

	/**
	 * The language codes ru, uk and be all map to ru; any other code maps to en.
	 */
	public String resolveLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("uk") || language.equalsIgnoreCase("be")) {
			return "ru";
		}
		return "en";
	}
}
