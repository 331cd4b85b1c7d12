/*
 * Turns an auth reply into session state: a non-empty token logs in, an empty one logs out. A 401
 * during auth is only logged, so a failed login does not clear the current session.
 */
package com.oblevio.android.api.callback;

import android.text.TextUtils;

import com.oblevio.android.AppLog;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.model.json.KGApiAuthData;

public class AuthCallback extends ApiCallback<KGApiAuthData> {

    @Override
    protected void onSuccess(final KGApiAuthData data) {
        if (!TextUtils.isEmpty(data.getToken())) {
            ApiSession.login(data.getToken());
        } else {
            ApiSession.logout();
        }
    }

    @Override
    protected void onUnauthorized(final Exception e) {
        AppLog.log("401 ERROR : %s", e.getMessage());
    }
}
