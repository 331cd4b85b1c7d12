/*
 * Wraps one page of a paged JSON list, with a title, count, results and a next-page link. Each
 * typed subclass fixes T to a concrete model so the parser knows which element type to build.
 * WrapperPage adds a shortcut to the first result's event. The getters smooth over absent fields.
 */
package com.oblevio.android.api.paging;

import com.google.api.client.util.Key;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiComment;
import com.oblevio.android.api.model.json.KGApiPageCategory;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.KGApiSocialAccount;
import com.oblevio.android.api.model.json.KGApiSocialLike;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.api.model.json.item.KGApiWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagedResponse<T> implements Serializable {

    @Key private String title;
    @Key private Integer count;
    @Key private ArrayList<T> results;
    @Key private String next;


    public String getTitle() {
        return title;
    }

    /**
     * When the JSON had no count, this falls back to the page's own size; for example, a page of
     * 20 results with no count reports 20.
     */
    public int getCount() {
        if (count != null)
            return count;
        else
            return results.size();
    }

    /**
     * When results is absent, a fresh empty list is returned on each call, so anything added to it
     * is not kept.
     */
    public List<T> getResults() {
        if (results == null)
            return new ArrayList<>();
        else
            return results;
    }

    /**
     * Null and an empty string both come back as null, so callers need to test only for null.
     */
    public String getNext() {
        if (next == null || next.isEmpty())
            return null;
        else
            return next;
    }

    // Classes

    public static class FeedItemPage extends PagedResponse<KGApiFeedItem> { }

    public static class PlacePage extends PagedResponse<KGApiPlace> { }

    public static class CommentPage extends PagedResponse<KGApiComment> { }

    public static class CityPage extends PagedResponse<KGApiCity> { }

    public static class PageCategoryPage extends PagedResponse<KGApiPageCategory> { }

    public static class SocialLikePage extends PagedResponse<KGApiSocialLike> { }

    public static class SocialAccountPage extends PagedResponse<KGApiSocialAccount> { }

    public static class PromoPage extends PagedResponse<KGApiPromo> { }

    public static class WrapperPage extends PagedResponse<KGApiWrapper> {

        /**
         * Returns null when the page is empty; otherwise it returns getEvent of the first wrapper.
         */
        public KGApiFeedItem getFirstFeedItem() {
            return (getResults().size() > 0) ? getResults().get(0).getEvent() : null;
        }
    }

}
