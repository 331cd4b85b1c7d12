/*
 * Shows a single place on the map. newInstance stores the place and a shouldFinish flag in the
 * arguments, and onCreate reads them back. Once the map is ready and loaded, the place gets a
 * selected pin and the camera moves around it. Tapping a place either opens its detail screen or,
 * when it is this place and shouldFinish is set, closes the host activity.
 */
package com.oblevio.android.oblevio.fragments;

import android.location.Location;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.util.MapUtils;

public class PlaceMapFragment extends BasePlaceFragment {
    private KGApiPlace place;
    private boolean shouldFinish = false;

    public static PlaceMapFragment newInstance(KGApiPlace place, boolean shouldFinish) {
        // The passed place object is changed before it is stored, so the caller's instance also
        // gets ctype set to place.
        place.setCtype("place");
        PlaceMapFragment fragment = new PlaceMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PLACE", place);
        args.putBoolean("ARG_SHOULD_FINISH", shouldFinish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            place = (KGApiPlace) getArguments().getSerializable("ARG_PLACE");
            shouldFinish = getArguments().getBoolean("ARG_SHOULD_FINISH", false);
        }
        this.loadNearbyPlaces = false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (this.map != null && place != null) {
            // The marker is added only after the map has loaded, and only when both a map and a
            // place are present.
            map.setOnMapLoadedCallback(this::addPlaceMarker);
        }
    }

    @SuppressWarnings("unused")
    final void addPlaceMarker() {
        com.google.android.gms.maps.model.Marker marker = MapUtils.addPinMarker(this.map, place.getCoords().getLat().floatValue(), place.getCoords().getLon().floatValue());
        // Registering the marker in placeMarkers maps it back to this place for the base
        // fragment's marker handling.
        placeMarkers.put(marker, place);
        selectMarker(marker);
        MapUtils.moveCameraToRadius(this.map, place.getCoords().getLat().floatValue(), place.getCoords().getLon().floatValue(), 1000);
    }

    @Override
    protected void startLocationUpdates() {
        // Empty
    }

    @Override
    protected void showPlace(KGApiPlace item) {
        if (item.isStub()) return;
        // Stub items are ignored. Tapping the place already shown while shouldFinish is set closes
        // the activity instead of opening another detail screen for it.
        if (isSamePlace(item) && shouldFinish) {
            getActivity().finish();
            return;
        }
        startActivity(DetailActivity.newIntent(getContext(), item));
    }

    @Override
    protected void onLocationReceived(Location loc) {
        // Empty
    }

    private boolean isSamePlace(KGApiPlace newPlace) {
        // Ids are compared with equals, so distinct objects with equal ids match; a null on either
        // side gives false.
        return (newPlace != null && this.place != null) && newPlace.getId().equals(this.place.getId());
    }
}
