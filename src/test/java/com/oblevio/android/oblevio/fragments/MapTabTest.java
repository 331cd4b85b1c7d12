/*
 * Robolectric tests of the map tab. The map is replaced by FakeMap, which records calls by name
 * and answers queries from a preset table, and location updates are fed through the shadow
 * LocationManager. The first test drives MapFragment's map callbacks by hand. The other two check
 * the city offer that a location in another city brings up, including when the map fragment has
 * been removed by the time that location and city lookup arrive.
 */
package com.oblevio.android.oblevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.oblevio.android.FakeMap;
import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.feed.FeedTest;
import com.oblevio.android.oblevio.feed.MapFragment;
import com.oblevio.android.prefs.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    @Rule
    public final TestRule screens = Host.screens();

    @Test
    public void theMapOpensAtTheCityPinsNearbyPlacesAndOpensThePickedOne() throws Exception {
        MainActivity main = FeedTest.main();
        MapFragment tab = FeedTest.tab(main, MapFragment.class);
        FakeMap map = new FakeMap();
        // The visible region spans the saved city's centre ±0.05° of latitude and ±0.1° of
        // longitude. The far corners repeat the near edge, and the region is placed in the fake
        // map's answers under VisibleRegion.
        LatLng centre = new LatLng(AppPrefs.getInstance().getLatitude(), AppPrefs.getInstance().getLongitude());
        LatLng left = new LatLng(centre.latitude - 0.05, centre.longitude - 0.1);
        LatLng right = new LatLng(centre.latitude - 0.05, centre.longitude + 0.1);
        map.answers.put(VisibleRegion.class, new VisibleRegion(left, right, left, right,
                new LatLngBounds(left, new LatLng(centre.latitude + 0.05, right.longitude))));
        tab.onMapReady(map.map);
        // onMapReady is expected to move the camera to the saved city: the first argument recorded
        // for newLatLngZoom must be the centre.
        assertEquals(centre, map.calls.get("newLatLngZoom")[0]);

        FeedTest.show(main, 3);
        // The map tab is shown first, then a camera change at zoom 10.5 over the centre starts the
        // place search; the server data is expected to yield two markers.
        tab.onCameraChange(new CameraPosition(centre, 10.5f, 0, 0));
        Host.waitFor(() -> tab.placeMarkers.size() == 2);
        LatLng pinned = ((MarkerOptions) map.calls.get("addMarker")[0]).getPosition();
        // The first marker must lie within 0.05° of latitude of the centre, inside the region set
        // above.
        assertTrue(Math.abs(pinned.latitude - centre.latitude) < 0.05);

        // Clicking a marker shows the tagline card, and its address area is expected to open
        // DetailActivity.
        tab.onMarkerClick(tab.placeMarkers.keySet().iterator().next());
        View card = tab.getView().findViewById(R.id.map_tagline_view);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.findViewById(R.id.address_container).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tab.getView().findViewById(R.id.map_zoom_in).performClick();
        assertTrue(map.calls.containsKey("zoomIn"));
    }

    @Test
    public void aLocationInAnotherCityOffersToSwitchToIt() {
        // Fine location permission is granted before the activity starts, so the geolocation
        // button can request updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = FeedTest.main();
        FeedTest.show(main, 3);
        FeedTest.tab(main, MapFragment.class).getView().findViewById(R.id.map_geolocation).performClick();

        // The fix comes while another tab is on screen.
        FeedTest.show(main, 0);
        // A location at 59.93, 30.33 is expected to resolve to Saint Petersburg; the offer appears
        // on the MainActivity even though tab 0 is on screen.
        Location piter = new Location(LocationManager.GPS_PROVIDER);
        piter.setLatitude(59.93);
        piter.setLongitude(30.33);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(piter);
        TextView offer = main.findViewById(R.id.main_city_offer);
        Host.waitFor(() -> offer.getVisibility() == View.VISIBLE);
        assertTrue(offer.getText().toString().contains("Saint Petersburg"));

        // Accepting the offer switches the saved city to spb and hides the offer.
        offer.performClick();
        assertEquals("spb", AppPrefs.getInstance().getCity());
        assertEquals(View.GONE, offer.getVisibility());
    }

    @Test
    public void aMapThatGoesAwayStopsLocatingAndOffersNoCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity waiting = FeedTest.main();
        LocationManager locations = (LocationManager) waiting.getSystemService(Context.LOCATION_SERVICE);
        FeedTest.show(waiting, 3);
        MapFragment waitingMap = FeedTest.tab(waiting, MapFragment.class);
        waitingMap.getView().findViewById(R.id.map_geolocation).performClick();
        // Pressing geolocation registers exactly one update listener, and removing the fragment
        // must unregister it again.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        waiting.getSupportFragmentManager().beginTransaction().remove(waitingMap).commitNow();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // The nearest city comes after the map has gone.
        MainActivity main = FeedTest.main();
        FeedTest.show(main, 3);
        MapFragment tab = FeedTest.tab(main, MapFragment.class);
        tab.getView().findViewById(R.id.map_geolocation).performClick();
        FeedTest.show(main, 0);
        // The test's own listener removes the second map fragment when the same location is
        // delivered, so the nearest-city answer comes with no map present.
        locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                fix -> main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow(), Looper.getMainLooper());
        Location piter = new Location(LocationManager.GPS_PROVIDER);
        piter.setLatitude(59.93);
        piter.setLongitude(30.33);
        shadowOf(locations).simulateLocation(piter);
        // The actual city still becomes spb, but with the map gone the offer must stay hidden.
        Host.waitFor(() -> "spb".equals(AppPrefs.getInstance().getActualCity()));
        assertEquals(View.GONE, main.findViewById(R.id.main_city_offer).getVisibility());
    }
}
