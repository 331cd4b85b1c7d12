/*
 * Lists the cities with a plain GET on locations/, parsed as one CityPage.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

public class LocationListRequest extends ApiRequest<PagedResponse.CityPage> {
    public LocationListRequest() {
        super(PagedResponse.CityPage.class, "locations");
    }
}
