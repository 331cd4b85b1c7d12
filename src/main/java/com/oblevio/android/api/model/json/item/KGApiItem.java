/*
 * Base model for every item type the API returns, mapping the shared JSON fields through the Key
 * annotation: type, titles, URLs, ratings, counts, price, images, date range, place, mixes and
 * likes. The feed and detail classes extend it. Its copy constructor builds new nested image,
 * date-range and place objects, so a copy can change them without touching its source, while the
 * maps are copied shallowly. Two items are equal by id and ctype when both are set.
 */
package com.oblevio.android.api.model.json.item;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.KGApiObject;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.common.KGDateRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public abstract class KGApiItem extends KGApiObject {

    /**
     * This type tag is compared in equals. Subclasses override getCtype with a constant, but
     * equals reads this field directly.
     */
    @Key
    private String ctype;
    @Key("resource_url")
    private String resourceUrl;
    @Key
    private String title;
    @Key
    private String description;
    @Key("item_url")
    private String itemUrl;
    @Key
    private Float rank;
    @Key
    private Float rating;
    @Key("favorite_id")
    private Long favoriteId;
    @Key("favorites_count")
    private Integer favoritesCount;
    @Key("comments_count")
    private Integer commentsCount;

    @Key
    private String address;
    @Key
    private String country;
    @Key("running_time")
    private Long runningTime;
    @Key
    private Long year;
    @Key
    private String price;
    /**
     * Primitive flags read as false when the key is missing.
     */
    @Key("is_free")
    private boolean free;
    @Key("is_stub")
    private boolean stub;

    /**
     * Parsed from first_image; a feed item built from a detailed item overwrites it with that
     * item's first image.
     */
    @Key("first_image")
    private KGApiImage image;
    @Key
    private KGApiImage poster;

    @Key
    private KGDateRange daterange;
    @Key
    private KGApiPlace place;

    /**
     * These start as empty maps, so a response lacking these keys leaves them empty rather than
     * null.
     */
    @Key
    private TreeMap<String, String> mixes = new TreeMap<>();
    @Key
    private HashMap<String, ArrayList<Long>> likes = new HashMap<>();

    public void setImage(KGApiImage image) {
        this.image = image;
    }

    public void setDaterange(KGDateRange daterange) {
        this.daterange = daterange;
    }

    public void setStub(boolean stub) {
        this.stub = stub;
    }

    public void setFavoriteId(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setFavoritesCount(Integer favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCtype() {
        return ctype;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Long getFavoriteId() {
        return favoriteId;
    }

    public Integer getFavoritesCount() {
        return favoritesCount;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public Long getRunningTime() {
        return runningTime;
    }

    public Long getYear() {
        return year;
    }

    public String getPrice() {
        return price;
    }

    public boolean isStub() {
        return stub;
    }

    public KGApiImage getImage() {
        return image;
    }

    public KGApiImage getPoster() {
        return poster;
    }

    public KGDateRange getDaterange() {
        return daterange;
    }

    public KGApiPlace getPlace() {
        return place;
    }

    public KGApiItem() {
    }

    /**
     * Sets only the id and the type; KGApiFeedItem uses this to build a bare item.
     */
    public KGApiItem(long id, String ctype) {
        super();
        this.id = id;
        this.ctype = ctype;
    }

    /**
     * Copies every shared field. Image, poster, date range and place get new objects through their
     * copy constructors, while mixes and likes get new maps whose like lists are shared with the
     * source.
     */
    public KGApiItem(KGApiItem orig) {
        super();
        this.id = orig.id;
        this.ctype = orig.ctype;
        this.resourceUrl = orig.resourceUrl;
        this.title = orig.title;
        this.description = orig.description;
        this.itemUrl = orig.itemUrl;
        this.rank = orig.rank;
        this.rating = orig.rating;
        this.favoriteId = orig.favoriteId;
        this.favoritesCount = orig.favoritesCount;
        this.commentsCount = orig.commentsCount;
        this.address = orig.address;
        this.country = orig.country;
        this.runningTime = orig.runningTime;
        this.year = orig.year;
        this.price = orig.price;
        this.free = orig.free;
        this.stub = orig.stub;
        if (orig.image != null) {
            this.image = new KGApiImage(orig.image);
        }
        if (orig.poster != null) {
            this.poster = new KGApiImage(orig.poster);
        }
        if (orig.daterange != null) {
            this.daterange = new KGDateRange(orig.daterange);
        }
        if (orig.place != null) {
            this.place = new KGApiPlace(orig.place);
        }
        if (orig.mixes != null) {
            this.mixes = new TreeMap<>(orig.mixes);
        }
        if (orig.likes != null) {
            this.likes = new HashMap<>(orig.likes);
        }
    }

    public TreeMap<String, String> getMixes() {
        return mixes;
    }

    public HashMap<String, ArrayList<Long>> getLikes() {
        return likes;
    }

    /**
     * Uses getCtype, so in a subclass the constant type counts even when the field is null.
     */
    public boolean isFreeEvent() {
        return "event".equals(getCtype()) && free;
    }

    /**
     * Null, zero and negative ids all give false.
     */
    public Boolean hasFavorites() {
        return getFavoriteId() != null && getFavoriteId() > 0;
    }

    /**
     * Movies prefer their poster and fall back to the first image; other types always use the
     * first image.
     */
    public KGApiImage getPosterOrImage() {
        if ("movie".equals(getCtype()) && getPoster() != null) {
            return getPoster();
        }
        return getImage();
    }

    @Override
    public String toString() {
        return "KGApiObject [id=" + getId() + ", ctype=" + getCtype() + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Example: two items with id 5 and ctype event are equal even if their other fields
        // differ. When this item's id or ctype is null, or either differs, the check defers to
        // KGApiObject's equals.
        if (obj != null && obj instanceof KGApiItem) {
            KGApiItem objItem = (KGApiItem) obj;
            if (id != null && ctype != null) {
                if (id.equals(objItem.id) && ctype.equals(objItem.ctype)) {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }
}
