/*
 * Stand-in for the social networks' sign-in services (VK, Facebook, Twitter and Google+ sign-in and
 * their friend lists), which can't be had here. It holds no accounts of its own: until a test gives
 * it one with setAccount, every sign-in fails as if the user had cancelled it. Like the providers'
 * SDKs it keeps who is signed in until signOut, so the adapters hold no token themselves.
 */
package stub.signin;

import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Providers are named by their OAuth names: "vk", "facebook", "twitter", "google-oauth2".
 */
public final class SocialSignIn
{
    /**
     * The account a sign-in hands back.
     */
    public static final class Account
    {
        public final String uid;
        public final String token;
        public final String tokenSecret;
        public final String username;

        Account(String uid, String token, String tokenSecret, String username)
        {
            this.uid = uid;
            this.token = token;
            this.tokenSecret = tokenSecret;
            this.username = username;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, List<VKApiUser>> friends = new HashMap<>();
    private static final Map<String, List<VKApiUser>> users = new HashMap<>();
    private static final Set<String> signedIn = new HashSet<>();

    private SocialSignIn() {}

    //--------------------------------------------------------------------------
    // Set up (tests)
    //--------------------------------------------------------------------------

    /**
     * The account that signs in at the provider from now on. Replacing the account keeps the
     * signed-in state; call signIn too for an account that was signed in before the app started.
     */
    public static synchronized void setAccount(String provider, String uid, String token, String tokenSecret, String username)
    {
        accounts.put(provider, new Account(uid, token, tokenSecret, username));
    }

    /**
     * The friends of the provider's account.
     */
    public static synchronized void setFriends(String provider, List<VKApiUser> list)
    {
        friends.put(provider, new ArrayList<>(list));
    }

    /**
     * Users of the provider who are not friends but can be looked up by id.
     */
    public static synchronized void setUsers(String provider, List<VKApiUser> list)
    {
        users.put(provider, new ArrayList<>(list));
    }

    public static synchronized void clear()
    {
        accounts.clear();
        friends.clear();
        users.clear();
        signedIn.clear();
    }

    //--------------------------------------------------------------------------
    // Service
    //--------------------------------------------------------------------------

    /**
     * Returns null when nobody signs in.
     */
    public static synchronized Account signIn(String provider)
    {
        // This stub answers at once, with no user interaction, while the providers' SDKs sign in
        // through their own screens and report the result through a callback.
        Account account = accounts.get(provider);
        if (account != null)
            signedIn.add(provider);
        return account;
    }

    public static synchronized void signOut(String provider)
    {
        signedIn.remove(provider);
    }

    /**
     * The signed-in account, or null.
     */
    public static synchronized Account getSession(String provider)
    {
        return signedIn.contains(provider) ? accounts.get(provider) : null;
    }

    /**
     * Returns null when the token is not the signed-in account's.
     */
    public static synchronized List<VKApiUser> getFriends(String provider, String token)
    {
        if (!isValid(provider, token))
            return null;
        List<VKApiUser> list = friends.get(provider);
        return list == null ? new ArrayList<VKApiUser>() : new ArrayList<>(list);
    }

    /**
     * The friends and known users whose ids are asked for, in the order asked; unknown ids are
     * left out. Returns null when the token is not the signed-in account's.
     */
    public static synchronized List<VKApiUser> getUsers(String provider, String token, List<String> ids)
    {
        if (!isValid(provider, token))
            return null;
        List<VKApiUser> known = new ArrayList<>();
        if (friends.containsKey(provider))
            known.addAll(friends.get(provider));
        if (users.containsKey(provider))
            known.addAll(users.get(provider));

        List<VKApiUser> found = new ArrayList<>();
        for (String id : ids)
        {
            for (VKApiUser user : known)
            {
                // Only friends and setUsers entries are found here, whereas VK's users.get answers
                // for any existing user id.
                if (String.valueOf(user.id).equals(id))
                {
                    found.add(user);
                    break;
                }
            }
        }
        return found;
    }

    private static boolean isValid(String provider, String token)
    {
        Account account = getSession(provider);
        return account != null && token != null && token.equals(account.token);
    }
}
