package com.oblevio.android.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reads the device's location through Android's LocationManager: the last known fix at once, then
 * the next one from the GPS or, without it, the network provider.
 */
public class LocationProvider implements LocationSource, LocationListener {

    private final LocationManager manager;
    private final LocationCallback callback;

    public LocationProvider(Context context, LocationCallback callback) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    @Override
    public boolean isAvailable() {
        return getProvider() != null;
    }

    /**
     * The GPS when it is on, else the network provider when it is on, else null.
     */
    private String getProvider() {
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdates() {
        String provider = getProvider();
        if (provider == null) {
            callback.onProviderFailed();
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            callback.onLocationReceived(last);
        }
        manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
    }

    @Override
    public void removeLocationUpdates() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        callback.onProviderConnected();
    }

    @Override
    public void onProviderDisabled(String provider) {
        callback.onProviderFailed();
    }
}
