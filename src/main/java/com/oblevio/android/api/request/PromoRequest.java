/*
 * Fetches promos for the stored city through locations/<city>/promo/, without a token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.prefs.AppPrefs;

public class PromoRequest extends ApiRequest<PagedResponse.PromoPage> {

    public PromoRequest() {
        super(PagedResponse.PromoPage.class);
        addPathSegment("locations");
        addPathSegment(AppPrefs.getInstance().getCity());
        addPathSegment("promo");
        setAuthorization(false);
    }

    /**
     * Reads the city from AppPrefs when called, not the value captured by the constructor.
     */
    public String getAlias() {
        return "promoRequest?location=" + AppPrefs.getInstance().getCity();
    }
}
