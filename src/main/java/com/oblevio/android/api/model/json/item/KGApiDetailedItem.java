/*
 * Extends the base item with the fields of a detail response: a date, body text, site URL, age
 * limit, images, partner links and two lists of feed items, one read from the features key and one
 * from items. The event, movie, list, news and place subclasses override formatText to build
 * type-specific text.
 */
package com.oblevio.android.api.model.json.item;

import androidx.annotation.NonNull;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.common.KGApiPartnerLink;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class KGApiDetailedItem extends KGApiItem {

    @Key
    private Long date;
    @Key("body_text")
    private String text;
    @Key("site_url")
    private String url;
    @Key
    private String slug;
    @Key("age_restriction")
    private Integer ageRestriction;

    /**
     * Feed items sent under the features key are exposed as recommendations.
     */
    @Key(value = "features")
    private ArrayList<KGApiFeedItem> recommendations;
    @Key
    private ArrayList<KGApiImage> images;
    @Key(value = "items")
    private ArrayList<KGApiFeedItem> listEntities;
    @Key("partner_links")
    private ArrayList<KGApiPartnerLink> partnerLinks;

    public KGApiDetailedItem() {
    }

    /**
     * Copies the scalar fields and takes new lists for images, entities and partner links; the
     * lists are new, but their elements are the same objects as in the source.
     */
    public KGApiDetailedItem(KGApiDetailedItem orig) {
        super(orig);
        this.date = orig.date;
        this.text = orig.text;
        this.url = orig.url;
        this.slug = orig.slug;
        this.ageRestriction = orig.ageRestriction;
        if (orig.images != null) {
            this.images = new ArrayList<>(orig.images);
        }
        if (orig.listEntities != null) {
            this.listEntities = new ArrayList<>(orig.listEntities);
        }
        if (orig.partnerLinks != null) {
            this.partnerLinks = new ArrayList<>(orig.partnerLinks);
        }
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public Integer getAgeRestriction() {
        return ageRestriction;
    }

    public ArrayList<KGApiImage> getImages() {
        return images;
    }

    public ArrayList<KGApiFeedItem> getListEntities() {
        return listEntities;
    }

    public ArrayList<KGApiPartnerLink> getPartnerLinks() {
        return partnerLinks;
    }

    public ArrayList<KGApiFeedItem> getRecommendations() {
        return recommendations;
    }

    public Date getDate() {
        return DateUtils.toDateOrNull(date);
    }

    /**
     * Clamps below zero: a decrement from 0 to -1 stores 0.
     */
    public void setFavoritesCountNonNegative(int newCount) {
        super.setFavoritesCount(Math.max(0, newCount));
    }

    @NonNull
    public String formatText(TimeZone tz) {
        // Returns an empty string rather than null when there is no date, keeping the NonNull
        // contract.
        return date == null ? "" : DateUtils.formatDayMonthTime(getDate(), tz);
    }

    @NonNull
    public String getPlaceSummary() {
        // The title is capitalized and followed by the address on a new line; a missing place or
        // title gives an empty string.
        return getPlace() != null && getPlace().getTitle() != null ?
                StringUtils.capitalizeFirst(getPlace().getTitle()) + "\n" + getPlace().getAddress() : "";
    }

}
