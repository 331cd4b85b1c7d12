/*
 * Keeps the signed-in state as a token in AppPrefs: a non-empty stored token means logged in.
 * login and logout both change the stored state and restart push registration through the
 * registration service. They then broadcast the auth change so screens can refresh.
 */
package com.oblevio.android.api;

import android.text.TextUtils;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.gcm.KGGcmRegistrationIntentService;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.SocialManager;

public class ApiSession {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppPrefs.getInstance().getToken());
    }

    public static void login(String token) {
        // A null or empty token is ignored, which keeps the current session and sends no
        // broadcast.
        if (!TextUtils.isEmpty(token)) {
            AppPrefs.getInstance().setToken(token);
            ObleVioApp.getContext().startService(KGGcmRegistrationIntentService.newIntent(ObleVioApp.getContext()));
            AppBroadcasts.sendAuthStatusChanged();
        }
    }

    public static void logout() {
        AppPrefs.getInstance().clearToken();
        AppPrefs.getInstance().clearUser();
        // Logging out also drops every social login, which is why a socials broadcast follows the
        // auth one.
        SocialManager.getInstance().logoutAll();
        ObleVioApp.getContext().startService(KGGcmRegistrationIntentService.newIntent(ObleVioApp.getContext()));

        AppBroadcasts.sendAuthStatusChanged();
        AppBroadcasts.sendSocialsStatusChanged();
    }
}
