/*
 * Removes a favorite with an authorized DELETE on <item path>/<id>/favorites/<favoriteId>/. The
 * item needs a non-null favorite id, since toString() is called on it.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.request.DetailedItemRequest.ItemType;

public class FavoriteDeleteRequest extends ApiRequest<Void> {
    public FavoriteDeleteRequest(KGApiItem item) {
        super(Void.class);
        addPathSegment(ItemType.fromCtype(item.getCtype()).getPath());
        addPathSegment(item.getId().toString());
        addPathSegment("favorites");
        addPathSegment(item.getFavoriteId().toString());
        setRequestType(HttpMethod.DELETE);
        setAuthorization(true);
    }
}
