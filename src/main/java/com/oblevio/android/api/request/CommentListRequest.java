/*
 * Pages through an item's comments at <item path>/<parentId>/comments/, with each comment's user
 * expanded and the newest first by default.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.DetailedItemRequest.ItemType;

public class CommentListRequest extends PagedRequest<PagedResponse.CommentPage> {

    public CommentListRequest(String ctype, Long parentId) {
        super(PagedResponse.CommentPage.class);
        addPathSegment(ItemType.fromCtype(ctype).getPath());
        addPathSegment(parentId.toString());
        addPathSegment("comments");
        putParam("expand", "user");
        putParam("order_by", "-date_posted");
        setAuthorization(true);
    }

    /**
     * Filters to the replies of one comment. Any non-zero id switches the order to oldest first,
     * while 0 still sends parent=0 and keeps newest first.
     */
    public void setParent(long parentId) {
        putParam("parent", String.valueOf(parentId));
        if (parentId != 0) {
            putParam("order_by", "date_posted");
        }
    }
}
