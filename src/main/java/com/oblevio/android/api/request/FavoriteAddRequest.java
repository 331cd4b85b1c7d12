/*
 * Marks an item as favorite with a POST to <item path>/<id>/favorites/, sending the stored token.
 * The item path is chosen from the item's ctype, and the reply is parsed as KGApiFavorite.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiFavorite;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.request.DetailedItemRequest.ItemType;

public class FavoriteAddRequest extends ApiRequest<KGApiFavorite> {

    public FavoriteAddRequest(KGApiItem item) {
        super(KGApiFavorite.class);
        addPathSegment(ItemType.fromCtype(item.getCtype()).getPath());
        addPathSegment(item.getId().toString());
        addPathSegment("favorites");
        setRequestType(HttpMethod.POST);
        setAuthorization(true);
    }
}
