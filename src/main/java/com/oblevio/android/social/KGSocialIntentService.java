package com.oblevio.android.social;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.SocialLinkCallback;
import com.oblevio.android.api.callback.SocialProfilesCallback;
import com.oblevio.android.api.request.SocialAccountRequests;

/**
 * Run after a log-in or sign-up: links the social accounts the user is signed in with to the app
 * user, then reads back which accounts the user has linked.
 */
public class KGSocialIntentService extends IntentService
{
    public static Intent createIntent(Context context)
    {
        return new Intent(context, KGSocialIntentService.class);
    }

    public KGSocialIntentService()
    {
        // Names the worker thread; onHandleIntent runs there, off the main thread.
        super("SocialIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Without an app session nothing is sent, not even the list request.
        if (!ApiSession.isLoggedIn())
            return;

        SocialManager manager = SocialManager.getInstance();
        for (SocialAdapter.Provider provider : SocialAdapter.Provider.values())
        {
            AuthInfo info = manager.getAuthInfo(provider);
            // Only accounts signed in at the provider and not yet linked are sent, so a linked
            // account is never linked twice.
            if (info != null && !manager.isConnected(provider))
                new SocialAccountRequests.SocialAccountLinkRequest(provider, info).executeAsync(new SocialLinkCallback(this, provider));
        }
        // Sent straight after the link requests, not after their callbacks, so it may be answered
        // before they are.
        new SocialAccountRequests.SocialAccountListRequest().executeAsync(new SocialProfilesCallback());
    }
}
