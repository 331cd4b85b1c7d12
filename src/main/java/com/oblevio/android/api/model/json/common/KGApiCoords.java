/*
 * Holds a latitude and longitude parsed from JSON as nullable Float values; the copy constructor
 * creates a separate instance carrying the same two values.
 */
package com.oblevio.android.api.model.json.common;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class KGApiCoords implements Serializable {
    @Key
    private Float lat;
    @Key
    private Float lon;

    public Float getLat() {
        return lat;
    }

    public Float getLon() {
        return lon;
    }

    public KGApiCoords() {
    }

    public KGApiCoords(KGApiCoords orig) {
        this.lat = orig.lat;
        this.lon = orig.lon;
    }

}
