/*
 * Robolectric tests of the map screen that opens when an item's address is tapped on its detail
 * screen. openMapFrom drives that tap, starts the map screen from the recorded intent, hands its
 * map fragment a FakeMap and fires the map-loaded callback. It keeps that fake in the map field,
 * and assertPinAndCameraAt reads the recorded addMarker and newLatLngBounds arguments from it. So
 * each assertPinAndCameraAt checks the map from the latest openMapFrom, and a second openMapFrom
 * replaces the fake.
 */
package com.oblevio.android.oblevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblevio.android.FakeMap;
import com.oblevio.android.R;
import com.oblevio.android.Host;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.fragments.PlaceMapFragment;
import com.oblevio.android.views.detail.AddressView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Replaced on every openMapFrom; holds the calls the map fragment has made on the current fake
     * since then.
     */
    private FakeMap map;

    /**
     * Taps the address on the item's detail screen and hands the map screen it opens a map.
     */
    private MapActivity openMapFrom(String ctype, long id) throws Exception {
        DetailActivity detail = DetailActivityTest.open(ctype, id);
        DetailActivityTest.find(detail.findViewById(R.id.detail_content_container), AddressView.class)
                .findViewById(R.id.address_container).performClick();
        // Under Robolectric the address tap only records the intent, so the map screen is started
        // here from that recorded intent.
        MapActivity activity = Host.start(MapActivity.class, shadowOf(detail).getNextStartedActivity());
        // The fragment in fragment_container is cast to PlaceMapFragment and given the fake's map
        // through onMapReady, as Google Maps would once the map is ready.
        map = new FakeMap();
        ((PlaceMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onMapReady(map.map);
        // Invokes onMapLoaded on the callback the fragment passed to setOnMapLoadedCallback, as if
        // the map had finished loading.
        map.fire("setOnMapLoadedCallback", "onMapLoaded");
        return activity;
    }

    private void assertPinAndCameraAt(double latitude, double longitude) {
        // Element 0 is the first argument recorded under that method name; the 1e-5 degree
        // tolerance absorbs rounding in the double coordinates.
        MarkerOptions pin = (MarkerOptions) map.calls.get("addMarker")[0];
        assertEquals(latitude, pin.getPosition().latitude, 1e-5);
        assertEquals(longitude, pin.getPosition().longitude, 1e-5);
        // The camera is judged by the centre of the bounds passed to newLatLngBounds, so any box
        // centred on the pin passes.
        LatLngBounds camera = (LatLngBounds) map.calls.get("newLatLngBounds")[0];
        assertEquals(latitude, camera.getCenter().latitude, 1e-5);
        assertEquals(longitude, camera.getCenter().longitude, 1e-5);
    }

    @Test
    public void placeHasItsPinAndCameraAndATapOnItClosesOrOpensItsDetail() throws Exception {
        // From place 201 the card is visible, and tapping its address finishes the map screen
        // instead of opening anything.
        MapActivity fromPlace = openMapFrom("place", 201);
        assertPinAndCameraAt(55.7601, 37.6187);
        View card = fromPlace.findViewById(R.id.map_tagline_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.findViewById(R.id.address_container).performClick();
        assertTrue(fromPlace.isFinishing());

        // From event 102 the same tap starts DetailActivity for item 202, not for the event the
        // map came from.
        MapActivity fromEvent = openMapFrom("event", 102);
        assertPinAndCameraAt(55.7445, 37.6052);
        fromEvent.findViewById(R.id.map_tagline_view).findViewById(R.id.address_container).performClick();
        Intent detail = shadowOf(fromEvent).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(202L, (long) ((KGApiItem) detail.getSerializableExtra("entity")).getId());
    }

    @Test
    public void myLocationPinsTheDeviceAndCentresOnIt() throws Exception {
        // The location permission is granted before the screen opens, so the location button can
        // act without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity activity = openMapFrom("place", 204);
        activity.findViewById(R.id.map_geolocation).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(55.04);
        location.setLongitude(82.93);
        // The GPS fix is fed to the shadow LocationManager only after the button tap.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The pin moves asynchronously, so this polls until the first recorded addMarker argument
        // is at the fix's latitude before checking both pin and camera.
        Host.waitFor(() -> ((MarkerOptions) map.calls.get("addMarker")[0]).getPosition().latitude == 55.04);
        assertPinAndCameraAt(55.04, 82.93);
    }
}
