/*
 * Fetches one city as KGApiCity with a GET on locations/<location>/.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiCity;

public class CityRequest extends ApiRequest<KGApiCity> {

    public CityRequest(String location) {
        super(KGApiCity.class, "locations");
        addPathSegment(location);
    }
}
