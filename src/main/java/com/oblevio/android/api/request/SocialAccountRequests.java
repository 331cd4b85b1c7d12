/*
 * Groups three requests on the social accounts linked to the user: listing them, unlinking one by
 * provider, and linking a new one. All three send the stored token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter.Provider;

public class SocialAccountRequests {

    public static class SocialAccountListRequest extends ApiRequest<PagedResponse.SocialAccountPage> {
        public SocialAccountListRequest() {
            super(PagedResponse.SocialAccountPage.class, "user/social-accounts");
            setRequestType(HttpMethod.GET);
            setAuthorization(true);
        }
    }

    public static class SocialAccountDeleteRequest extends ApiRequest<Void> {
        /**
         * Unlinks one provider with a DELETE on user/social-accounts/<provider>/; the reply body
         * is not read.
         */
        public SocialAccountDeleteRequest(Provider provider) {
            super(Void.class, "user/social-accounts");
            setRequestType(HttpMethod.DELETE);
            addPathSegment(provider.getOauthProvider());
            setAuthorization(true);
        }
    }

    public static class SocialAccountLinkRequest extends ApiRequest<Void> {
        /**
         * Posts the same provider fields as a social login to auth, but with the stored token
         * attached, and does not read the reply body.
         */
        public SocialAccountLinkRequest(Provider provider, AuthInfo authInfo) {
            super(Void.class, "auth");
            setRequestType(HttpMethod.POST);
            putFormField("provider", provider.getOauthProvider());
            putFormField("uid", authInfo.getUid());
            putFormField("user_id", authInfo.getUid());
            putFormField("id", authInfo.getUid());
            // The Twitter provider needs a token and secret; other providers send one
            // access_token.
            if (provider == Provider.Twitter) {
                putFormField("oauth_token", authInfo.getToken());
                putFormField("oauth_token_secret", authInfo.getTokenSecret());
            } else {
                putFormField("access_token", authInfo.getToken());
            }
            setKeepAlive(false);
            setAuthorization(true);
        }
    }
}
