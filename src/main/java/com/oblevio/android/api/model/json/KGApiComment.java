/*
 * Models a comment parsed from JSON, with its author, text, posting time, thread, reply links and
 * deletion flags. Replies are not read from JSON: callers attach them with setReplies, and
 * setIsDeleted changes the deletion flag on the local copy.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;
import com.oblevio.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KGApiComment extends KGApiObject {

    @Key("content_type") private String ctype;

    @Key("object_id") private Long contentObjId;
    @Key("can_delete") private Boolean canDelete;
    @Key("is_deleted") private Boolean isDeleted;
    @Key("date_posted") private Long datePosted;
    @Key("replies_count") private Long repliesCount;
    @Key("reply_to") private Long replyTo;
    @Key("thread") private Long threadId;
    @Key private String text;
    @Key private KGApiUser user;

    /**
     * This field has no Key annotation, so the parser leaves it as the empty list until setReplies
     * replaces it; after setReplies(null), getReplies returns null.
     */
    private List<KGApiComment> replies = new ArrayList<>();


    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setReplies(List<KGApiComment> replies) {
        this.replies = replies;
    }

    public String getText() {
        return text;
    }

    public KGApiUser getUser() {
        return user;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Boolean getCanDelete() {
        return canDelete;
    }

    public Long getRepliesCount() {
        return repliesCount;
    }

    public Long getThreadId() {
        return threadId;
    }

    public List<KGApiComment> getReplies() {
        return replies;
    }

    /**
     * The raw Long is turned into a Date through DateUtils.toDateOrNull on each call.
     */
    public Date getDatePosted() {
        return DateUtils.toDateOrNull(datePosted);
    }
}
