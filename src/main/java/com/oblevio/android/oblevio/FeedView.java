package com.oblevio.android.oblevio;

import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;

/**
 * List screen that can also show, empty or hide a promo block.
 */
public interface FeedView extends ListView2 {

    // Actions

    void showPromo(KGApiPromo promo);
    void showFeedItem(KGApiFeedItem item);
    void showPromoEmpty();
    void hidePromo();
}
