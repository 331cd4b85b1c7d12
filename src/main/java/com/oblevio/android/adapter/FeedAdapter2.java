/*
 * Binds feed items to a recycler list in two looks, chosen per item by its ctype. Items of ctype
 * "list" get the simple recommendation holder, and all other items get the card holder. A stored
 * preference picks the normal or small layout for both looks. Both holders receive the click
 * listener held when they are created. Callers can locate an item by id and ctype and change its
 * favorite fields in place.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevio.android.R;
import com.oblevio.android.ui.holder.FeedItemViewHolder;
import com.oblevio.android.ui.holder.FeedSimpleViewHolder;
import com.oblevio.android.api.model.json.KGApiObject;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;

public class FeedAdapter2 extends BaseItemAdapter<KGApiFeedItem, BaseItemAdapter.BaseViewHolder> {

    /**
     * Given to each holder at creation, so it must be set before the list creates holders.
     */
    protected FeedItemListener listener;

    public FeedAdapter2() {
        super();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedHolder(parent, viewType);
    }

    public void setListener(FeedItemListener listener) {
        this.listener = listener;
    }

    public BaseViewHolder<KGApiFeedItem> createFeedHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Read each time a holder is created; holders made earlier keep the layout size they were
        // built with.
        boolean largeImages = AppPrefs.getInstance().isLargeImages();
        BaseViewHolder<KGApiFeedItem> holder;
        switch (viewType) {
            case 1:
                holder = new FeedSimpleViewHolder(inflater.inflate(largeImages ?
                        R.layout.item_feed_recommendation_normal : R.layout.item_feed_recommendation_small,
                        parent, false), listener);
                break;
            // An unknown view type falls through to the card holder, the same as type 0.
            default:
            case 0:
                holder = new FeedItemViewHolder(inflater.inflate(largeImages ? R.layout.item_feed_card_normal : R.layout.item_feed_card_small,
                        parent, false), listener);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        KGApiFeedItem item = getItem(position);
        // Type 1 for ctype "list"; any other ctype gives type 0, which is the card layout.
        boolean simple = item.getCtype().equals("list");
        return simple ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        KGApiObject item = getItem(position);
        // Null items report NO_ID instead of failing.
        return item != null ? item.getId() : RecyclerView.NO_ID;
    }

    /**
     * Returns the first index whose item has both this id and this ctype, or -1; e.g. id 7 with
     * ctype "list" skips an item with id 7 and ctype "film". The ctype argument must not be null.
     */
    public int findPosition(long id, String ctype) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            KGApiFeedItem item = items.get(i);
            if (item != null && item.getId() == id) {
                if (ctype.equals(item.getCtype())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Changes the item's fields only and does not notify, so the caller must refresh that position
     * to redraw it.
     */
    public void updateItem(int position, Long favoriteId, int favoritesCount) {
        KGApiFeedItem item = getItem(position);
        item.setFavoriteId(favoriteId);
        item.setFavoritesCount(favoritesCount);
    }

    public interface FeedItemListener {

        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }
}
