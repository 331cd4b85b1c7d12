/*
 * Handles the reply to unlinking a social account. On success the provider is logged out locally.
 * On failure a long toast reports it and the local login stays. A 401 is only logged, and each
 * finished request broadcasts a socials change.
 */
package com.oblevio.android.api.callback;

import android.content.Context;
import android.widget.Toast;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;

public class SocialUnbindCallback extends ApiCallback<Void> {

	private Context context;
	private SocialAdapter.Provider provider;

	public SocialUnbindCallback(Context context, SocialAdapter.Provider provider) {
		this.context = context;
		this.provider = provider;
	}

	@Override
	protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
		Toast.makeText(context, context.getString(R.string.msg_social_unbind_fail), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onSuccess(Void aVoid) {
		SocialManager.getInstance().logout(provider);
	}

	@Override
	public void onFinish() {
		AppBroadcasts.sendSocialsStatusChanged();
	}

	@Override
	protected void onUnauthorized(Exception e) {
		AppLog.log("401 ERROR : %s", e.getMessage());
	}
}
