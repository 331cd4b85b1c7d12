/*
 * Handles the reply to linking a social account to the user. Any failure logs the provider out
 * locally, shows a toast and logs a message. A 409 conflict shows the already-linked text instead
 * of the generic failure text. A 401 is only logged rather than ending the session. Each finished
 * request broadcasts a socials change so screens redraw.
 */
package com.oblevio.android.api.callback;

import android.content.Context;
import android.widget.Toast;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;

public class SocialLinkCallback extends ApiCallback<Void> {

	private Context context;
	private SocialAdapter.Provider provider;

	public SocialLinkCallback(Context context, SocialAdapter.Provider provider) {
		this.context = context;
		this.provider = provider;
	}

	@Override
	protected void onUnauthorized(Exception e) {
		AppLog.log("401 ERROR : %s", e.getMessage());
	}

	@Override
	protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
		String msg;
		// The local social login is dropped before the cause is examined, so the link is undone on
		// every kind of failure.
		SocialManager.getInstance().logout(provider);
		if (error.getCause() instanceof HttpResponseException) {
			final HttpResponseException exception = (HttpResponseException) error.getCause();
			msg = String.format("Failed to link social (%s) with error (%d): %s", provider.toString(), exception.getStatusCode(), exception.getMessage());
			if (exception.getStatusCode() == 409) {
				Toast.makeText(context, context.getString(R.string.msg_social_already_linked), Toast.LENGTH_SHORT).show();
				AppLog.debug("Failed to link social (%s) with error: %s", provider.toString(), context.getString(R.string.msg_social_already_linked));
				// Returning here skips the generic failure toast, so a conflict shows exactly one
				// toast.
				return;
			}
		} else {
			msg = String.format("Failed to link social (%s) with error: %s", provider.toString(), error.getMessage());
		}
		Toast.makeText(context, context.getString(R.string.msg_social_auth_fail), Toast.LENGTH_SHORT).show();
		AppLog.debug(msg);
	}

	@Override
	public void onFinish() {
		// ApiCallback calls this after success as well as failure.
		AppBroadcasts.sendSocialsStatusChanged();
	}
}
