package com.oblevio.android.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.prefs.AppPrefs;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.List;

import stub.signin.SocialSignIn;

/**
 * One social provider. "Authorized" means signed in at the provider (an access token is held);
 * "connected" means the provider account is linked to the app user, as known from the uid the app
 * stored (SocialManager.saveUids).
 *
 * Sign-in and friend lists go through stub.signin.SocialSignIn, the stand-in for the providers'
 * services, which also keeps who is signed in (as the providers' SDKs keep their tokens). Results
 * reach the listener synchronously, before the call returns.
 */
public abstract class SocialAdapter
{
    /**
     * Codes carried in KGApiError by deliverFriends: 401 when a provider with a friend list has
     * given none, 501 when the provider has no list.
     */
    public static final int ERROR_NOT_AUTHORIZED = 401;
    public static final int ERROR_NOT_SUPPORTED = 501;

    public enum Provider
    {
        VKontakte("vk", "com.vkontakte.android", "VKontakte"),
        Facebook("facebook", "com.facebook.katana", "Facebook"),
        Twitter("twitter", "com.twitter.android", "Twitter"),
        GooglePlus("google-oauth2", "com.google.android.apps.plus", "Google+"),
        /**
         * It has no oauthProvider, so fromOauthProvider never matches it and only falls back to
         * it.
         */
        unknown(null, "", "");

        /**
         * Number of providers, unknown included; getValue() is below it.
         */
        public static final int size = values().length;

        private final String oauthProvider;
        private final String packageName;
        private final String title;

        Provider(String oauthProvider, String packageName, String title)
        {
            this.oauthProvider = oauthProvider;
            this.packageName = packageName;
            this.title = title;
        }

        public int getValue()
        {
            // This is the ordinal, so reordering or inserting constants changes every stored or
            // indexed value.
            return ordinal();
        }

        /**
         * The provider's name at the API server; null for unknown.
         */
        public String getOauthProvider()
        {
            return oauthProvider;
        }

        public String getPackageName()
        {
            return packageName;
        }

        public String getTitle()
        {
            return title;
        }

        public static Provider fromOauthProvider(String oauthProvider)
        {
            // Matching ignores case; a null or unmatched name gives unknown, never null.
            for (Provider provider : values())
                if (provider.oauthProvider != null && provider.oauthProvider.equalsIgnoreCase(oauthProvider))
                    return provider;
            return unknown;
        }
    }

    public interface Listener
    {
        void onAuthChanged(Provider type, boolean isAuthorized);
        /**
         * info is never null.
         */
        void onInfoLoaded(Provider type, AuthInfo info);
        /**
         * friends is never null (empty on error); error is null on success.
         */
        void onFriendsLoaded(Provider type, List<VKApiUser> friends, KGApiError error);
    }

    private final Provider type;
    private final Listener listener;
    /**
     * A null linkedUid is ambiguous, so linkLoaded tells "read, none stored" from "not read yet".
     */
    private String linkedUid = null;
    private boolean linkLoaded = false;

    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------

    protected SocialAdapter(Provider type, Listener listener)
    {
        this.type = type;
        this.listener = listener;
    }

    public Provider getType()
    {
        return type;
    }

    /**
     * The signed-in account, or null.
     */
    public AuthInfo getAuthInfo()
    {
        // Asked afresh on every call with nothing cached, so isAuthorized and the fetches see the
        // current session.
        SocialSignIn.Account account = SocialSignIn.getSession(type.getOauthProvider());
        return account == null ? null
                : new AuthInfo(account.uid, account.token, account.tokenSecret, account.username);
    }

    /**
     * Whether the provider gives a friend list; only VK's is used by the app.
     */
    protected boolean hasFriendList()
    {
        return false;
    }

    //--------------------------------------------------------------------------
    // Auth
    //--------------------------------------------------------------------------

    public void login()
    {
        // Reports false when signIn gives no account, so a failed sign-in still reaches the
        // listener.
        listener.onAuthChanged(type, SocialSignIn.signIn(type.getOauthProvider()) != null);
    }

    /**
     * Signs out and drops the link, without telling the listener: callers log out in reaction to
     * auth failures, and a callback here would come back to them.
     */
    public void logout()
    {
        SocialSignIn.signOut(type.getOauthProvider());
        // The key is the enum constant's name, the same one loadAuthInfo reads.
        AppPrefs.getInstance().saveUid(null, type.toString());
        linkedUid = null;
        // Marked loaded with a null uid, so isConnected answers false without reading prefs again.
        linkLoaded = true;
    }

    public boolean isAuthorized()
    {
        return getAuthInfo() != null;
    }

    public boolean isConnected()
    {
        if (!linkLoaded)
            loadAuthInfo();
        // An empty stored uid counts as not linked, the same as null.
        return linkedUid != null && !linkedUid.isEmpty();
    }

    /**
     * Reads the uid the app stored for this provider, which tells whether it is linked.
     */
    public void loadAuthInfo()
    {
        // The key is the enum constant's name, so renaming a constant loses its stored link.
        linkedUid = AppPrefs.getInstance().getUid(type.toString());
        linkLoaded = true;
    }

    public void fetchUserInfo()
    {
        AuthInfo session = getAuthInfo();
        // With no session the listener hears a sign-out, not an info result, so onInfoLoaded never
        // gets null.
        if (session != null)
            listener.onInfoLoaded(type, session);
        else
            listener.onAuthChanged(type, false);
    }

    //--------------------------------------------------------------------------
    // Friends
    //--------------------------------------------------------------------------

    public void fetchFriends()
    {
        AuthInfo session = getAuthInfo();
        // A provider without a friend list never reaches SocialSignIn, signed in or not.
        if (hasFriendList() && session != null)
            deliverFriends(SocialSignIn.getFriends(type.getOauthProvider(), session.getToken()));
        else
            deliverFriends(null);
    }

    /**
     * Looks the given user ids up; the result comes through onFriendsLoaded.
     */
    public void fetchUsers(List<String> userIds)
    {
        AuthInfo session = getAuthInfo();
        if (hasFriendList() && session != null)
            deliverFriends(SocialSignIn.getUsers(type.getOauthProvider(), session.getToken(), userIds));
        else
            deliverFriends(null);
    }

    /**
     * users is null when the provider gave none; the listener then gets an empty list and an
     * error.
     */
    private void deliverFriends(List<VKApiUser> users)
    {
        KGApiError error = null;
        // The listener never gets a null list; the error code tells why the list is empty.
        if (users == null)
        {
            users = new ArrayList<>();
            error = hasFriendList()
                    ? new KGApiError(ERROR_NOT_AUTHORIZED, "Not signed in to " + type.getTitle())
                    : new KGApiError(ERROR_NOT_SUPPORTED, type.getTitle() + " has no friend list");
        }
        listener.onFriendsLoaded(type, users, error);
    }

    //--------------------------------------------------------------------------
    // Lifecycle
    //--------------------------------------------------------------------------

    // The stand-in signs in without an activity and keeps its own state, so these have nothing
    // to do.

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    public void onPause(Activity activity) {}

    public void onResume(Activity activity) {}

    public void releaseActivity(Activity activity) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onNewIntent(Intent intent) {}

    public void onSaveState(Bundle outState) {}
}
