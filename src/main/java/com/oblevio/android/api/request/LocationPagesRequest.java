/*
 * Fetches a city's pages in one category with a GET on locations/<location>/pages/<category>/,
 * sending no token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

public class LocationPagesRequest extends ApiRequest<PagedResponse.PageCategoryPage> {

    public LocationPagesRequest(String location, String category) {
        super(PagedResponse.PageCategoryPage.class);
        addPathSegment("locations");
        addPathSegment(location);
        addPathSegment("pages");
        addPathSegment(category);
    }
}
