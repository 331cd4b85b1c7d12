/*
 * Holds a city parsed from JSON, with its slug, timezone, coordinates and display title.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.common.KGApiCoords;

import java.io.Serializable;

public class KGApiCity implements Serializable {

    @Key private String slug;
    @Key private String timezone;
    @Key private KGApiCoords coords;
    /**
     * The JSON key is name, but the value is exposed as title through getTitle.
     */
    @Key(value = "name") private String title;


    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getTimezone() {
        return timezone;
    }

    public KGApiCoords getCoords() {
        return coords;
    }
}
