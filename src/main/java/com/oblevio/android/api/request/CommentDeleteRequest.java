/*
 * Deletes one comment with a DELETE on <item path>/<parentId>/comments/<id>/, sending the stored
 * token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.request.DetailedItemRequest.ItemType;

public class CommentDeleteRequest extends ApiRequest<Void> {
    public CommentDeleteRequest(String ctype, Long parentId, Long id) {
        super(Void.class);
        // The item path comes from the ctype string; an unknown ctype gives the Unknown type's
        // path.
        addPathSegment(ItemType.fromCtype(ctype).getPath());
        addPathSegment(parentId.toString());
        addPathSegment("comments");
        addPathSegment(id.toString());
        setRequestType(HttpMethod.DELETE);
        setAuthorization(true);
    }
}
