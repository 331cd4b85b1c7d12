/*
 * Stores the server's list of linked social accounts in SocialManager. It broadcasts a socials
 * change after each finished request, whether it succeeded or failed.
 */
package com.oblevio.android.api.callback;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.api.model.json.KGApiSocialAccount;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.social.SocialAdapter.Provider;
import com.oblevio.android.social.SocialManager;

import java.util.HashMap;
import java.util.Map;

public class SocialProfilesCallback extends ApiCallback<PagedResponse.SocialAccountPage> {

	@Override
	protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
		AppLog.debug("Failed to load linked social profiles: %s", error.getMessage());
	}

	@Override
	protected void onSuccess(PagedResponse.SocialAccountPage page) {
		// Maps each provider to its uid. If two accounts share a provider, the later one in the
		// page wins, and only this one page of results is read.
		final Map<Provider, String> uidMap = new HashMap<Provider, String>();
		for (KGApiSocialAccount account : page.getResults()) {
			uidMap.put(Provider.fromOauthProvider(account.getProvider()), account.getUid());
		}
		SocialManager.getInstance().saveUids(uidMap);
	}

	@Override
	public void onFinish() {
		AppBroadcasts.sendSocialsStatusChanged();
	}
}
