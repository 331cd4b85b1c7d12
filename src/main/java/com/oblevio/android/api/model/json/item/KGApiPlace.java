/*
 * Represents a place's detail with coordinates, phone, subway, timetable, a foreign URL and a
 * closed flag. Its text is made of phone and timetable lines and its summary is its own address.
 * distanceTo measures from a given location to its coordinates through MapUtils.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.common.KGApiCoords;
import com.oblevio.android.util.MapUtils;

import java.util.TimeZone;

public class KGApiPlace extends KGApiDetailedItem {
    @Key
    private KGApiCoords coords;
    @Key
    private String phone;
    @Key
    private String subway;
    @Key
    private String timetable;
    @Key
    private String foreign_url;
    @Key("is_closed")
    private Boolean closed;

    public KGApiPlace() {
    }

    /**
     * The coordinates get a new KGApiCoords, so the copy does not share them with its source.
     */
    public KGApiPlace(KGApiPlace orig) {
        super(orig);
        this.foreign_url = orig.foreign_url;
        this.phone = orig.phone;
        this.timetable = orig.timetable;
        this.closed = orig.closed;
        if (orig.coords != null) {
            this.coords = new KGApiCoords(orig.coords);
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getSubway() {
        return subway;
    }

    public KGApiCoords getCoords() {
        return coords;
    }

    /**
     * A missing closed flag counts as closed.
     */
    public boolean isClosed() {
        return closed != null ? closed : true;
    }

    @Override
    public String getCtype() {
        return "place";
    }

    @Override
    @NonNull
    public String formatText(TimeZone tz) {
        StringBuilder sb = new StringBuilder("");
        // Each present value takes one line; trim drops the last newline, and with neither value
        // the text is empty.
        if (phone != null) {
            sb.append(phone);
            sb.append("\n");
        }
        if (timetable != null) {
            sb.append(timetable);
            sb.append("\n");
        }
        return sb.toString().trim();
    }

    @Override
    @NonNull
    public String getPlaceSummary() {
        // A place is its own location, so its summary is its address alone.
        return getAddress();
    }

    public int distanceTo(LatLng myLocation) {
        // Requires coords and both of its values to be non-null, because the Floats are unboxed to
        // build the LatLng.
        return MapUtils.distanceMeters(myLocation, new LatLng(coords.getLat(), coords.getLon()));
    }
}
