package com.oblevio.android.social;

import java.io.Serializable;

/**
 * A provider account as signed in: its user id, access token (and, for Twitter, token secret) and
 * display name. Serializable so it can travel in an Intent extra.
 */
public class AuthInfo implements Serializable
{
    /**
     * Fixed so that an AuthInfo put into an Intent extra still reads back after the class is
     * rebuilt without field changes.
     */
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final String token;
    private final String tokenSecret;
    private final String username;

    /**
     * Values are kept as given, and any of them may be null, such as tokenSecret for providers
     * other than Twitter.
     */
    public AuthInfo(String uid, String token, String tokenSecret, String username)
    {
        this.uid = uid;
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.username = username;
    }

    public String getUid()
    {
        return uid;
    }

    public String getToken()
    {
        return token;
    }

    /**
     * Only Twitter has one; null for the other providers.
     */
    public String getTokenSecret()
    {
        return tokenSecret;
    }

    public String getUsername()
    {
        return username;
    }
}
