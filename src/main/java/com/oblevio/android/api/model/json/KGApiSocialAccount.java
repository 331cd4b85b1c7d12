/*
 * Holds a linked social account's provider and uid from JSON; resource_url is parsed too but has
 * no getter.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public class KGApiSocialAccount implements Serializable {

    @Key private String provider;
    @Key private String uid;
    @Key("resource_url") private String resourceUrl;

    public String getProvider() {
        return provider;
    }

    public String getUid() {
        return uid;
    }
}
