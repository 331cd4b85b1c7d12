/*
 * Records a like parsed from JSON: the liked feed item, the social user id and the creation time
 * stored as a Long.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class KGApiSocialLike implements Serializable {

    @Key private KGApiFeedItem object;
    @Key("social_user_id") private Integer socialUserId;
    @Key("date_created") private Long date;


    public KGApiFeedItem getObject() {
        return object;
    }

    public Integer getSocialUserId() {
        return socialUserId;
    }

    /**
     * Converts the stored Long with DateUtils.toDateOrNull on every call.
     */
    public Date getDate() {
        return DateUtils.toDateOrNull(date);
    }
}
