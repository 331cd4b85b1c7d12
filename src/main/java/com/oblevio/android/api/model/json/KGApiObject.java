/*
 * Base class for parsed API models; it gives each subclass a nullable Long id read from the JSON
 * key id.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
public abstract class KGApiObject implements Serializable {

    @Key protected Long id;

    public Long getId() {
        return id;
    }
}
