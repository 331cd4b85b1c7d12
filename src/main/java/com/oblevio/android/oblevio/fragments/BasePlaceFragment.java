/*
 * Base for map screens that show nearby places as pins. onViewCreated asks for the map
 * asynchronously, and onMapReady centres it on the stored coordinates and registers the marker,
 * click and camera listeners. The first visible show starts location updates. Each fix places or
 * moves the user marker and the camera, then goes on to the subclass's onLocationReceived. Camera
 * changes are throttled to one per second; each one drops pins that left the view and requests
 * nearby places, whose results become pins in placeMarkers. Tapping a pin slides in its address
 * card, and tapping the map slides it out. Subclasses supply startLocationUpdates,
 * onLocationReceived and showPlace.
 */
package com.oblevio.android.oblevio.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.oblevio.android.R;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.NearbyPlacesRequest;
import com.oblevio.android.location.LocationProvider;
import com.oblevio.android.location.LocationSource;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.util.MapUtils;
import com.oblevio.android.util.StringUtils;
import com.oblevio.android.views.detail.AddressView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BasePlaceFragment extends BaseScreenFragment implements View.OnClickListener,
    GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
    OnMapReadyCallback
{
    protected GoogleMap map;
    protected Marker userMarker;
    /**
     * Null when no pin is selected. Pruning on camera change never removes this pin.
     */
    protected Marker selectedMarker;
    /**
     * Maps each place pin to its place. Only pins in this map respond to taps and get pruned; the
     * user marker is not among them.
     */
    protected Map<Marker, KGApiPlace> placeMarkers = new HashMap<>();

    private LocationSource locationHelper;
    /**
     * The latest nearby request. The next handled camera change cancels it before a new one
     * starts.
     */
    private NearbyPlacesRequest nearbyRequest;
    private AddressView addressView;
    private FloatingActionButton zoomInButton;
    private FloatingActionButton zoomOutButton;
    private FloatingActionButton locationButton;

    /**
     * Consulted only on the fix that creates the user marker; later fixes always move the camera.
     */
    protected boolean moveCameraOnLocate = true;
    /**
     * When false, camera moves and failed fixes load no nearby places, so only the pins the
     * subclass adds are shown.
     */
    protected boolean loadNearbyPlaces = true;
    /**
     * Time in milliseconds of the last camera change that was handled. Starting at 0 lets the
     * first change through.
     */
    private long lastCameraTime;

    // Lifecycle

    @Override
    public void onCreate(@Nullable Bundle saved)
    {
        super.onCreate(saved);

        // locationListener is set by a field initializer, so it already exists when this runs.
        locationHelper = new LocationProvider(getContext(), locationListener);
        lastCameraTime = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle saved) {
        return inflater.inflate(R.layout.fragment_map, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle saved)
    {
        super.onViewCreated(view, saved);

        addressView = (AddressView) view.findViewById(R.id.map_tagline_view);
        zoomInButton = (FloatingActionButton) view.findViewById(R.id.map_zoom_in);
        zoomOutButton = (FloatingActionButton) view.findViewById(R.id.map_zoom_out);
        locationButton = (FloatingActionButton) view.findViewById(R.id.map_geolocation);

        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        // Measures with UNSPECIFIED to get the card's natural height before layout, then pushes
        // the card down by that height. showPlaceCard later animates it back to 0.
        addressView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        addressView.setTranslationY(addressView.getMeasuredHeight());
        addressView.setVisibility(View.GONE);
        addressView.setOnAddressClickListener(() -> showSelectedPlace());

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;

        if(map != null)
        {
            // The first view centres on the coordinates stored in AppPrefs at zoom 10.5, before
            // any location fix.
            LatLng loc = new LatLng(AppPrefs.getInstance().getLatitude(), AppPrefs.getInstance().getLongitude());

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10.5f));
            map.setOnMarkerClickListener(this);
            map.setOnMapClickListener(this);
            map.setOnCameraChangeListener(this);
        }
    }

    // Methods

    private void showSelectedPlace() {
        // showPlace receives null when no pin is selected.
        showPlace(placeMarkers.get(selectedMarker));
    }

    @Override
    public void onUserVisibleChanged(boolean isFirstShow)
    {
        super.onUserVisibleChanged(isFirstShow);
        // The first show starts location tracking, only when Play Services are available; later
        // shows reload places using map.getCameraPosition().
        if(isFirstShow) {
            if(AppUtils.checkPlayServices(getActivity())) startLocationUpdates();
        }
        else loadNearbyPlaces(map.getCameraPosition());
    }

    @Override
    public void onDestroyView() {

        // These markers belong to the map cleared just below, so only the references need
        // dropping.
        userMarker = null;
        selectedMarker = null;
        placeMarkers.clear();

        if(map != null) { map.clear(); map = null; }

        addressView = null;
        zoomInButton = null;
        zoomOutButton = null;
        locationButton = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // The request and the location updates belong to the fragment rather than the view, so
        // they stop only here.
        if(nearbyRequest != null && !nearbyRequest.isCancelled()) nearbyRequest.cancel();
        nearbyRequest = null;

        locationHelper.removeLocationUpdates();
        locationHelper = null;
        locationListener = null;
        placesCallback = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId()) {
            case R.id.map_zoom_in:
                map.animateCamera(CameraUpdateFactory.zoomIn());
                break;

            case R.id.map_zoom_out:
                map.animateCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.map_geolocation:
                requestLocation();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning true for every marker, the user marker included, consumes the tap, so the
        // map's default centring and info window never run.
        if(placeMarkers.containsKey(marker))
        {
            selectMarker(marker);
        }

        return true;
    }

    /**
     * Shows the card of the pin's place and enlarges the pin; the one selected before goes back to
     * normal size.
     */
    protected void selectMarker(Marker marker)
    {
        // The previous pin is reset before selectedMarker is replaced. Tapping the selected pin
        // again resets it and then enlarges it.
        KGApiPlace place = placeMarkers.get(marker);
        showPlaceCard(place);

        MapUtils.setPin(selectedMarker);
        MapUtils.setPinLarge(marker);
        selectedMarker = marker;
    }

    @Override
    public void onMapClick(LatLng loc)
    {
        hidePlaceCard();
        MapUtils.setPin(selectedMarker);
        selectedMarker = null;
    }

    @Override
    public void onCameraChange(CameraPosition pos)
    {
        // Changes less than a second after the last handled one are dropped, and so are changes
        // while the screen is not user-visible. For example, with lastCameraTime 5000, an event at
        // 5800 is skipped and one at 6000 passes.
        long time = System.currentTimeMillis();

        if(getUserVisibleHint() && (lastCameraTime + 1000) <= time) {
            lastCameraTime = time;

            if(nearbyRequest != null && !nearbyRequest.isCancelled()) nearbyRequest.cancel();

            Iterator<Map.Entry<Marker, KGApiPlace>> iter = placeMarkers.entrySet().iterator();

            // Drop markers that left the visible region, except the selected one
            while(iter.hasNext()) {
                Map.Entry<Marker, KGApiPlace> entry = iter.next();
                LatLng markerPosition = entry.getKey().getPosition();
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                if(!entry.getKey().equals(selectedMarker) && !bounds.contains(markerPosition)) {
                    // Removing the pin from the map and the entry through the iterator keeps
                    // placeMarkers in step with what is drawn.
                    entry.getKey().remove();
                    iter.remove();
                }
            }

            loadNearbyPlaces(pos);
        }
    }

    protected void showPlaceCard(KGApiPlace place)
    {
        // The result of distanceTo is divided by 1000 and printed with one decimal, so 2345
        // becomes 2.3 followed by the km string. Without a user marker the distance part is empty.
        String title = StringUtils.capitalizeFirst(place.getTitle());
        String distanceColor = AppUtils.colorToHex(R.color.kg_gray_b7);
        String distance = (userMarker != null)
            ? String.format("%.1f%s", place.distanceTo(userMarker.getPosition()) / 1000d, getContext().getString(R.string.common_km))
            : "";

        String tagline = getContext().getString(R.string.html_place_tagline, title, distanceColor, distance);

        addressView.setTitle(Html.fromHtml(tagline));
        addressView.setAddress(place.getAddress());
        addressView.setMetro(place.getSubway());
        addressView.setPhone(place.getPhone());
        // A stub place gets a disabled card, and only an enabled card goes on to
        // showSelectedPlace.
        addressView.setEnabled(!place.isStub());
        addressView.setVisibility(View.VISIBLE);
        // ViewPropertyAnimator keeps its listener across animations. Clearing it stops the hide
        // listener from setting the card to GONE when this show finishes.
        addressView.animate().translationY(0).setListener(null).start();
    }

    protected void hidePlaceCard()
    {
        addressView.animate().translationY(addressView.getHeight())
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The animation can end after the fragment has been detached, so the card is
                    // hidden only while it is still added.
                    if(isAdded()) addressView.setVisibility(View.GONE);
                }
            })
            .start();
    }

    // Methods

    protected abstract void startLocationUpdates();
    protected abstract void onLocationReceived(Location location);
    protected abstract void showPlace(KGApiPlace place);

    // Methods

    protected void requestLocation() {
        // The location button and onProviderConnected both come through here, so every start of
        // locating first checks the permission.
        checkLocationPermission();
    }

    protected void loadNearbyPlaces(CameraPosition pos)
    {
        // Skips when nearby places are off, or pos or its target is null. The radius is half of
        // MapUtils.distanceMeters between two points of the visible region: 4000 m gives 2000.
        if(loadNearbyPlaces && pos != null && pos.target != null) {
            nearbyRequest = new NearbyPlacesRequest(
                pos.target.latitude, pos.target.longitude,
                MapUtils.distanceMeters(map.getProjection().getVisibleRegion().nearLeft, map.getProjection().getVisibleRegion().nearRight) / 2
            );

            getApi().execute(nearbyRequest, placesCallback);
        }
    }

    private void checkLocationPermission()
    {
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED)
        {
            startLocating();
        }
        else {
            // Request code 1 is the one onRequestPermissionsResult matches.
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults)
    {
        // Empty results, as from a cancelled request, are ignored. After a denial the dialog
        // appears only when the platform says to show a rationale; otherwise nothing happens.
        if(requestCode == 1 && grantResults.length >= 1) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            }
            else if(shouldShowRequestPermissionRationale(permissions[0])) {
                Dialogs.showPermissionDialog(getHostActivity(), R.string.dlg_permission_geolocation,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            // A press reported as BUTTON_NEGATIVE runs the permission check again,
                            // and any press closes the dialog.
                            if(which == DialogInterface.BUTTON_NEGATIVE) checkLocationPermission();
                            dlg.dismiss();
                        }
                    }
                );
            }
        }
    }

    private void startLocating()
    {
        // A missing or unavailable location provider leads to the geolocation dialog instead of
        // updates.
        if(locationHelper == null || !locationHelper.isAvailable())
            Dialogs.showGeolocationDialog(getHostActivity());
        else {
            locationHelper.requestLocationUpdates();
        }
    }

    // Callbacks

    private LocationSource.LocationCallback locationListener = new LocationSource.LocationCallback()
    {
        @Override
        public void onProviderFailed() {
            // When no fix can be had, places still load around the current camera, but only while
            // the fragment is added, the map is ready and the screen is visible.
            if(isAdded() && map != null && getUserVisibleHint()) {
                loadNearbyPlaces(map.getCameraPosition());
                Toast.makeText(getContext(), getString(R.string.msg_geolocation_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProviderConnected() {
            requestLocation();
        }

        @Override
        public void onLocationReceived(Location location)
        {
            // Null fixes are ignored entirely. A non-null fix reaches the subclass even when the
            // map is not ready or the screen is hidden; only the marker and camera work needs
            // those.
            if(location != null) {
                if(isAdded() && map != null && getUserVisibleHint()) {

                    if(userMarker != null) {
                        MapUtils.updateUserMarker(userMarker, location);
                        MapUtils.moveCameraToLocationRadius(map, location, 1000f);
                    }
                    else {
                        userMarker = MapUtils.addUserMarker(map, location);

                        if(moveCameraOnLocate) {
                            MapUtils.moveCameraToLocationRadius(map, location, 1000f);
                        }
                    }
                }

                BasePlaceFragment.this.onLocationReceived(location);
            }
        }
    };

    /**
     * Skips results that arrive after the fragment is detached. Each open, non-stub place that is
     * not already mapped gets a pin. containsValue compares places with equals and scans every
     * entry for each result.
     */
    private ApiCallback<PagedResponse.PlacePage> placesCallback = new ApiCallback<PagedResponse.PlacePage>() {
        @Override
        protected void onSuccess(PagedResponse.PlacePage response) {

            if(!isAdded()) return;

            for(KGApiPlace place : response.getResults())
            {
                if(!place.isStub() && !place.isClosed() && !placeMarkers.containsValue(place))
                {
                    Marker marker = MapUtils.addPinMarker(map,
                        place.getCoords().getLat().floatValue(), place.getCoords().getLon().floatValue());

                    placeMarkers.put(marker, place);
                }
            }
        }
    };
}
