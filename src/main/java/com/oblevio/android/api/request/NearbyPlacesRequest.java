/*
 * Finds places around a point with a GET on places/. It sends lat, lon and radius as query
 * parameters and asks for the highest rank first.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

public class NearbyPlacesRequest extends ApiRequest<PagedResponse.PlacePage> {
    public NearbyPlacesRequest(double latitude, double longitude, int radius) {
        super(PagedResponse.PlacePage.class, "places");
        putParam("lat", latitude);
        putParam("lon", longitude);
        putParam("radius", radius);
        putParam("order_by", "-rank");
    }
}
