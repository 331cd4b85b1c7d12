package com.oblevio.android.oblevio;

import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;

/**
 * List screen of the city feed: a promo card, a rate card, the featured header, and the filter
 * panel that closes after a load.
 */
public interface FeedView extends PagedListView {

    // Actions

    void showPromo(KGApiPromo promo);
    void setHeader(KGApiFeedItem item);
    void showRatePrompt();
    void hideFilter();
}
