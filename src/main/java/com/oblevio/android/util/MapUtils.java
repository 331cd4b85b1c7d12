/*
 * Map helpers for Google Maps. They add and move a user-location marker and add pin markers,
 * swapping a pin between normal and large icons. They can animate the camera to show a square area
 * of a given radius around a point, and compute the great-circle distance between two points. Pins
 * always use a bottom-center anchor, so the pin's tip sits on the coordinate.
 */
package com.oblevio.android.util;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblevio.android.R;

public class MapUtils {

	/**
	 * The user marker keeps the default anchor; updateUserMarker moves the returned marker instead
	 * of adding a new one.
	 */
	public static Marker addUserMarker(GoogleMap googleMap, Location location) {
		MarkerOptions mo = new MarkerOptions();
		mo.position(new LatLng(location.getLatitude(), location.getLongitude()));
		mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user));

		return googleMap.addMarker(mo);
	}

	public static void updateUserMarker(Marker marker, Location location) {
		marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	public static Marker addPinMarker(GoogleMap googleMap, double latitude, double longitude) {
		MarkerOptions mo = new MarkerOptions();
		mo.position(new LatLng(latitude, longitude));
		mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
		mo.anchor(0.5f, 1.0f);

		return googleMap.addMarker(mo);
	}

	/**
	 * Null-tolerant, so callers can pass a marker that may not exist yet. The anchor is set again
	 * so the larger icon's tip stays on the same coordinate.
	 */
	public static void setPinLarge(Marker marker) {
		if (marker != null) {
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_large));
			marker.setAnchor(0.5f, 1.0f);
		}
	}

	public static void setPin(Marker marker) {
		if (marker != null) {
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
			marker.setAnchor(0.5f, 1.0f);
		}
	}

	public static void moveCameraToLocationRadius(GoogleMap googleMap, Location location, float radiusMeters) {
		moveCameraToRadius(googleMap, location.getLatitude(), location.getLongitude(), radiusMeters);
	}

	// one degree of latitude is taken as 111325 m
	public static void moveCameraToRadius(GoogleMap googleMap, double latitude, double longitude, float radiusMeters) {
		double latDegrees = radiusMeters / 111325.0f;
		// A degree of longitude shrinks with cos(latitude), so the longitude span is widened to
		// keep the area square on the ground. A radius of 1113.25 m gives 0.01 degrees of
		// latitude, and at latitude 60 (cos 0.5) it gives 0.02 degrees of longitude.
		double lonDegrees = radiusMeters / 111325.0f * (1.0 / Math.cos(Math.toRadians(latitude)));

		// set area
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(new LatLng(latitude - latDegrees, longitude - lonDegrees));
		builder.include(new LatLng(latitude + latDegrees, longitude + lonDegrees));

		// move
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
	}

	/**
	 * Haversine formula: the central angle is multiplied by a radius in meters, and the result is
	 * truncated to whole meters.
	 */
	public static int distanceMeters(LatLng firstPoint, LatLng secondPoint) {
		double dLat = toRadians(secondPoint.latitude - firstPoint.latitude);
		double dLon = toRadians(secondPoint.longitude - firstPoint.longitude);

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
				Math.cos(toRadians(firstPoint.latitude)) * Math.cos(toRadians(secondPoint.latitude)) *
						Math.sin(dLon/2) * Math.sin(dLon/2);

		return (int) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6378137.0);
	}

	private static double toRadians(double deg) {
		return deg * Math.PI / 180.0;
	}
}
