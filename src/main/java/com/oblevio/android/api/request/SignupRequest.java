/*
 * Registers an account with a multipart POST to signup/. It sends the display name, email and
 * stored city, accepts the terms with tos=on, and closes the connection afterwards. The reply is
 * parsed as KGApiAuthData.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiAuthData;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter.Provider;

public class SignupRequest extends ApiRequest<KGApiAuthData> {

    public SignupRequest(String login, String password, String email, Provider provider, AuthInfo authInfo) {
        super(KGApiAuthData.class, "signup");
        setRequestType(HttpMethod.POST);
        putFormField("display_name", login);
        putFormField("email", email);
        putFormField("location", AppPrefs.getInstance().getCity());
        // Provider.unknown means a password account, so the password is sent twice as password1
        // and password2. With any other provider and a null authInfo, neither password nor social
        // fields are sent.
        if (provider == Provider.unknown) {
            putFormField("password1", password);
            putFormField("password2", password);
        } else if (authInfo != null) {
            putFormField("provider", provider.getOauthProvider());
            putFormField("uid", authInfo.getUid());
            putFormField("user_id", authInfo.getUid());
            putFormField("id", authInfo.getUid());
            // As in AuthRequest, the Twitter provider sends a token and secret, and other
            // providers send one access_token.
            if (provider == Provider.Twitter) {
                putFormField("oauth_token", authInfo.getToken());
                putFormField("oauth_token_secret", authInfo.getTokenSecret());
            } else {
                putFormField("access_token", authInfo.getToken());
            }
        }
        putFormField("tos", "on");
        setKeepAlive(false);
    }
}
