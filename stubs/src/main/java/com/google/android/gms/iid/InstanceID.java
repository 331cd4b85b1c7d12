package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's Instance ID service, which can't be had here: the id and the tokens are
 * random values made once and kept in the app's own storage.
 */
public class InstanceID {

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        return value("id");
    }

    /**
     * This is a local random value, unlike the library, which fetches the token over the network.
     */
    public String getToken(String authorizedEntity, String scope) {
        return value("token:" + authorizedEntity + ":" + scope);
    }

    private synchronized String value(String key) {
        String value = store.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, value).apply();
        }
        return value;
    }
}
