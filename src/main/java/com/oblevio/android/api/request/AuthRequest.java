/*
 * Builds the POST to auth that logs a user in, either with login and password or with a social
 * provider's credentials, and parses KGApiAuthData from the reply. Both constructors close the
 * connection after the call and send no stored token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiAuthData;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter.Provider;

public class AuthRequest extends ApiRequest<KGApiAuthData> {
    public AuthRequest(String login, String password) {
        super(KGApiAuthData.class, "auth");
        setRequestType(HttpMethod.POST);
        setKeepAlive(false);
        putFormField("username", login);
        putFormField("password", password);
    }

    public AuthRequest(Provider provider, AuthInfo authInfo) {
        super(KGApiAuthData.class, "auth");
        setRequestType(HttpMethod.POST);
        setKeepAlive(false);
        putFormField("provider", provider.getOauthProvider());
        putFormField("uid", authInfo.getUid());
        putFormField("user_id", authInfo.getUid());
        putFormField("id", authInfo.getUid());
        // The Twitter provider sends a token and token secret pair; every other provider sends one
        // access_token.
        if (provider == Provider.Twitter) {
            putFormField("oauth_token", authInfo.getToken());
            putFormField("oauth_token_secret", authInfo.getTokenSecret());
        } else {
            putFormField("access_token", authInfo.getToken());
        }
    }
}
