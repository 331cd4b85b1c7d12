/*
 * Posts a comment on an item at <item path>/<parentId>/comments/ with the stored token. The
 * returned KGApiComment has its user expanded.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiComment;
import com.oblevio.android.api.request.DetailedItemRequest.ItemType;

public class CommentPostRequest extends ApiRequest<KGApiComment> {
    public CommentPostRequest(String ctype, Long parentId) {
        super(KGApiComment.class);
        // An unrecognised ctype falls back to the Unknown type's path.
        addPathSegment(ItemType.fromCtype(ctype).getPath());
        addPathSegment(parentId.toString());
        addPathSegment("comments");
        putParam("expand", "user");
        setRequestType(HttpMethod.POST);
        setAuthorization(true);
    }
}
