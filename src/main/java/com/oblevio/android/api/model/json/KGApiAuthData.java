/*
 * Carries a single token string read from the JSON key token.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class KGApiAuthData implements Serializable {

    @Key private String token;


    public String getToken() {
        return token;
    }
}
