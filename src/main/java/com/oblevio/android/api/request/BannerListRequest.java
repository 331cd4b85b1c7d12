/*
 * Fetches the banner list for one device and city with a GET on banners/, passing both as query
 * parameters.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiAdvert;

public class BannerListRequest extends ApiRequest<KGApiAdvert.List> {
    public BannerListRequest(String deviceId, String location) {
        super(KGApiAdvert.List.class);
        addPathSegment("banners");
        putParam("device_id", deviceId);
        putParam("location", location);
    }
}
