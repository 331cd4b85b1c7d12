package com.oblevio.android.location;

import android.location.Location;

/**
 * A source of the device's location; its answers come through the LocationCallback.
 */
public interface LocationSource {

    /**
     * True when the device can locate itself now.
     */
    boolean isAvailable();

    /**
     * Asks for the location; the caller holds the location permission.
     */
    void requestLocationUpdates();

    /**
     * Stops the updates asked for; no answer comes after it.
     */
    void removeLocationUpdates();

    interface LocationCallback {
        /**
         * The location could not be had.
         */
        void onProviderFailed();

        /**
         * A way to locate the device became available.
         */
        void onProviderConnected();

        void onLocationReceived(Location location);
    }
}
