/*
 * Map panel that loads a Google map asynchronously, then centres it on the stored coordinates with
 * a pin and reveals itself. onMapReady reads lat, lng and addressView only when the map arrives,
 * so setLocation and setAddressView must run before then; later calls do not move the camera. If
 * an address view is attached, the panel is enlarged and the address view grows and fades in
 * beneath it.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.oblevio.android.R;
import com.oblevio.android.oblevio.activity.BaseActivity;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.MapUtils;

public class MapBackgroundView extends FrameLayout implements OnMapReadyCallback {
    private GoogleMap map;

    private float lat;
    private float lng;

    private AddressView addressView;

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public MapBackgroundView(final Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("ConstantConditions")
    private void init() {
        inflate(getContext(), R.layout.view_map_background, this);
        // The context must be a BaseActivity that already holds a SupportMapFragment with id map,
        // or the cast or the getMapAsync call fails.
        SupportMapFragment mapFragment = (SupportMapFragment) ((BaseActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The panel stays hidden until onMapReady receives a non-null map.
        setVisibility(GONE);
    }

    public void setLocation(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public void setAddressView(final AddressView addressView) {
        this.addressView = addressView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        if (map != null) {
            LatLng latLng = new LatLng(lat, lng);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(final LatLng latLng) {
                    // Map taps are routed to the address view's click listener, but only if both
                    // exist at tap time.
                    if (addressView != null && addressView.getOnAddressClickListener() != null) {
                        addressView.getOnAddressClickListener().onClick();
                    }
                }
            });
            MapUtils.addPinMarker(map, lat, lng);
            setVisibility(VISIBLE);

            if (addressView != null) {
                int dimension = AppUtils.dpToPx(getContext(), 320.0F);
                int halfDimension = AppUtils.dpToPx(getContext(), 110.0F);
                // Measuring with 0, 0 (unspecified specs) gives the address view's natural height,
                // which is the height the animation grows to.
                addressView.measure(0, 0);
                final int addressViewHeight = addressView.getMeasuredHeight();
                // This is the space left above the address view: if the conversions return 640 and
                // 220 px, expandedSize is 640 − 440 = 200 px.
                final int expandedSize = dimension - halfDimension * 2;
                FrameLayout.LayoutParams thisLP = (LayoutParams) getLayoutParams();
                // The negative top margin pulls the enlarged map up by halfDimension, less
                // margin_large.
                thisLP.topMargin = -halfDimension + getResources().getDimensionPixelSize(R.dimen.margin_large);
                thisLP.height = dimension;
                setLayoutParams(thisLP);

                Animation mapAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        LinearLayout.LayoutParams addressViewLP = (LinearLayout.LayoutParams) addressView.getLayoutParams();
                        // Over 500 ms interpolatedTime runs from 0 to 1, so at 0.5 with
                        // expandedSize 200 the top margin is 100 and the height is half the
                        // measured height.
                        addressViewLP.topMargin = (int) (expandedSize * interpolatedTime);
                        addressViewLP.height = (int) (addressViewHeight * interpolatedTime);
                        addressView.setLayoutParams(addressViewLP);
                        addressView.setAlpha(1.0f * interpolatedTime);
                    }
                };

                addressView.setVisibility(View.VISIBLE);
                // Starting at zero alpha and zero height keeps the view from showing at full size
                // before the first animation frame.
                addressView.setAlpha(0);
                LinearLayout.LayoutParams addressViewLP = (LinearLayout.LayoutParams) addressView.getLayoutParams();
                addressViewLP.height = 0;
                addressView.setLayoutParams(addressViewLP);

                mapAnimation.setDuration(500);
                addressView.startAnimation(mapAnimation);
            }
        }
    }
}
