/*
 * Routes social sign-in work to one adapter per provider, and passes the adapters' callbacks on to
 * registered listeners. The constructor fills a list whose positions match Provider.getValue(),
 * and each public call looks up its adapter by that index. The host activity's lifecycle events,
 * results and intents are forwarded to every adapter. Adapters report back through the
 * SocialAdapter.Listener methods: a sign-in triggers a profile fetch, and loaded profiles,
 * sign-outs and friend lists reach each SocialListener. getInstance lazily creates a shared
 * instance using double-checked locking on a volatile field.
 */
package com.oblevio.android.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblevio.android.AppLog;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.prefs.AppPrefs;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SocialManager implements SocialAdapter.Listener
{
    /**
     * Volatile, so a thread that reads a non-null instance without taking the lock also sees a
     * fully built manager.
     */
    private static volatile SocialManager instance = null;
    /**
     * Indexed by provider value. Any slot the constructor leaves unset stays null, which is why
     * every loop skips null entries.
     */
    private ArrayList<SocialAdapter> adapters;
    private ArrayList<SocialListener> listeners;

    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------

    public SocialManager()
    {
        listeners = new ArrayList<>();
        adapters = new ArrayList<>(SocialAdapter.Provider.size);

        adapters.clear();
        // Filling an array by each provider's value and then copying it keeps list position equal
        // to that value, whatever order the adapters are created in. Each adapter is given this
        // manager as its listener.
        SocialAdapter adapterList[] = new SocialAdapter[SocialAdapter.Provider.size];
        adapterList[SocialAdapter.Provider.VKontakte.getValue()] = new VkAdapter(this);
        adapterList[SocialAdapter.Provider.Facebook.getValue()] = new FacebookAdapter(this);
        adapterList[SocialAdapter.Provider.Twitter.getValue()] = new TwitterAdapter(this);
        adapterList[SocialAdapter.Provider.GooglePlus.getValue()] = new GooglePlusAdapter(this);
        adapters.addAll(Arrays.asList(adapterList));
    }

    public static SocialManager getInstance()
    {
        // The first check avoids locking once the instance exists. The second check, made under
        // the class lock, stops two threads that both saw null from each building a manager.
        if (instance == null)
        {
            synchronized (SocialManager.class)
            {
                if (instance == null)
                    instance = new SocialManager();
            }
        }
        return instance;
    }

    //--------------------------------------------------------------------------
    // Core
    //--------------------------------------------------------------------------

    private SocialAdapter getAdapter(SocialAdapter.Provider type)
    {
        SocialAdapter adapter = null;
        // A provider whose value is at or past the list size gets null and a debug line, so
        // callers must check for null.
        if (type.getValue() < adapters.size())
            adapter = adapters.get(type.getValue());
        else
            AppLog.debug("Missing social adapter with index: %d (total: %d)", type.getValue(), adapters.size());
        return adapter;
    }

    //--------------------------------------------------------------------------
    // Public
    //--------------------------------------------------------------------------

    public void login(SocialAdapter.Provider adapterType)
    {
        SocialAdapter adapter = getAdapter(adapterType);
        if (adapter != null)
        {
            adapter.login();
        }
    }

    public void logout(SocialAdapter.Provider adapterType)
    {
        SocialAdapter adapter = getAdapter(adapterType);
        if (adapter != null )
        {
            // Any exception thrown by the adapter's logout is discarded, so this call never throws
            // from it.
            try
            {
                adapter.logout();
            }
            catch (Exception ignored) {}
        }
    }

    public void logoutAll()
    {
        for (SocialAdapter adapter : adapters)
        {
            // Each adapter is logged out in its own try, so an exception from one still lets the
            // rest log out.
            try
            {
                if (adapter != null)
                adapter.logout();
            }
            catch (Exception ignored) {}
        }
    }

    public void loadFriends(SocialAdapter.Provider adapterType)
    {
        SocialAdapter adapter = getAdapter(adapterType);
        // Nothing is fetched when the provider has no adapter or is not signed in.
        if (adapter != null && adapter.isAuthorized())
        {
            adapter.fetchFriends();
        }
    }

    /**
     * Fetches the given users from the provider, and does nothing unless the adapter is
     * authorized.
     */
    public void loadUsers(SocialAdapter.Provider adapterType, List<String> userIds)
    {
        SocialAdapter adapter = getAdapter(adapterType);
        if (adapter != null && adapter.isAuthorized())
        {
            adapter.fetchUsers(userIds);
        }
    }

    //--------------------------------------------------------------------------
    // Dispatched events
    //--------------------------------------------------------------------------

    public synchronized void dispatchCreate(Activity activity, Bundle savedInstanceState)
    {
        // Lifecycle events go to every adapter in list order, that is, by provider value.
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onActivityCreated(activity, savedInstanceState);
    }

    /**
     * Start is forwarded to the adapters as onResume, and stop as onPause below.
     */
    public synchronized void dispatchStart(Activity activity)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onResume(activity);
    }

    public synchronized void dispatchStop(Activity activity)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onPause(activity);
    }

    public synchronized void dispatchDestroy(Activity activity)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.releaseActivity(activity);
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onActivityResult(requestCode, resultCode, data);
    }

    public synchronized void dispatchNewIntent(Intent intent)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onNewIntent(intent);
    }

    public synchronized void dispatchSaveState(Bundle outState)
    {
        for (SocialAdapter adapter : adapters)
            if (adapter != null)
                adapter.onSaveState(outState);
    }

    //--------------------------------------------------------------------------
    // Listeners
    //--------------------------------------------------------------------------

    public synchronized void addSocialListener(SocialListener listener)
    {
        // contains uses equals, so registering the same listener twice leaves one entry and one
        // callback per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeSocialListener(SocialListener listener)
    {
        // Removes one matching entry. An unknown listener is ignored.
        listeners.remove(listener);
    }

    //--------------------------------------------------------------------------
    // Callbacks
    //--------------------------------------------------------------------------

    @Override
    public void onAuthChanged(SocialAdapter.Provider type,  boolean isAuthorized)
    {
        AppLog.log("Social auth state changed (%s) for social adapter: %s",
                isAuthorized ? "authorized" : "unauthorized", type.toString());

        // On sign-in the listeners are not told yet: the adapter is asked for the profile, and
        // listeners hear of it when onInfoLoaded is called. On sign-out they are told at once,
        // with null info.
        if (isAuthorized)
        {
            getAdapter(type).fetchUserInfo();
            AppLog.log("Getting user info from social adapter: %s", type.toString());
        }
        else
        {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onUserInfoUpdated(type, false, null);
        }
    }

    @Override
    public void onInfoLoaded(SocialAdapter.Provider type, AuthInfo info)
    {
        AppLog.log("Got user info from social (%s) : %s (%s)",
                type.toString(),
                info.getUsername(),
                info.getUid());

        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onUserInfoUpdated(type, true, info);

    }

    @Override
    public void onFriendsLoaded(SocialAdapter.Provider type, List<VKApiUser> friends, KGApiError error)
    {
        // A null error marks success. On failure the error's code and message are logged. In both
        // cases friends and error go to every listener unchanged, so listeners must check the
        // error themselves.
        if (error == null)
            AppLog.log("Got user friends from social (%s)", type.toString());
        else
            AppLog.log("Failed to load social friends from %s with error (%d): %s",
                    type.toString(), error.getCode(), error.getMessage());

        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onFriendsLoaded(type, friends, error);
    }

    public synchronized void saveUids(Map<SocialAdapter.Provider, String> uids)
    {
        for (SocialAdapter adapter : adapters)
        {
            if (adapter != null)
            {
                // The uid is written to preferences under the provider's string name before
                // loadAuthInfo runs, so the reload happens after the new uid is stored.
                SocialAdapter.Provider type = adapter.getType();
                // A provider missing from the map yields a null uid, which is still passed to
                // saveUid before the adapter reloads its auth info.
                String uid = uids.get(type);
                AppPrefs.getInstance().saveUid(uid, type.toString());
                adapter.loadAuthInfo();
            }
        }
    }

    /**
     * The profile the provider is signed in with, or null.
     */
    public synchronized AuthInfo getAuthInfo(SocialAdapter.Provider type)
    {
        SocialAdapter adapter = getAdapter(type);
        return adapter != null ? adapter.getAuthInfo() : null;
    }

    public synchronized boolean isConnected(SocialAdapter.Provider type)
    {
        SocialAdapter adapter = getAdapter(type);
        // False both when the provider has no adapter and when its adapter reports not connected.
        return adapter != null && adapter.isConnected();
    }
}
