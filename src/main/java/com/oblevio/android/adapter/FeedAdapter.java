/*
 * Mixed feed adapter whose rows can be feed items, promo banners or a rate-the-app card, all held
 * as Object. getItemViewType maps each row object to a type code, and inflateViewHolder picks a
 * layout and holder for that code. The large-images preference chooses between normal and small
 * layouts. Promo and rate holders call back into this adapter to drop their own row, and feed-item
 * holders report to the listener given through setListener.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblevio.android.R;
import com.oblevio.android.ui.holder.FeedItemViewHolder;
import com.oblevio.android.ui.holder.FeedSimpleViewHolder;
import com.oblevio.android.ui.holder.PromoViewHolder;
import com.oblevio.android.ui.holder.RateAppViewHolder;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.RateHelper;

public class FeedAdapter extends
        BaseItemAdapter<Object, BaseItemAdapter.BaseViewHolder>
        implements PromoViewHolder.PromoActionListener, RateAppViewHolder.RateAppListener {

    /**
     * Handed to each feed-item holder when it is created, so it must be set before the
     * RecyclerView creates holders; holders made earlier keep the value they were given.
     */
    protected FeedAdapter2.FeedItemListener listener;

    public void setListener(FeedAdapter2.FeedItemListener listener) {
        this.listener = listener;
    }

    private final static int ITEM_TYPE_SIMPLE = 0;
    private final static int ITEM_TYPE_PROMO  = 1;
    private final static int ITEM_TYPE_RATE   = 2;
    private final static int ITEM_TYPE_LIST   = 66;

    @Override
    public void onPromoClicked(int position) {
        // The row leaves the list before notifyItemRemoved, so the count RecyclerView reads
        // afterwards already matches.
        remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onRateDismissed(int position) {
        remove(position);
        notifyItemRemoved(position);
    }

    public FeedAdapter() {
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The preference is read each time a holder is created, so rows already created keep their
        // old layout size.
        final boolean largeImages = AppPrefs.getInstance().isLargeImages();

        BaseViewHolder viewHolder;
        switch (viewType) {
            case ITEM_TYPE_PROMO:
                viewHolder = new PromoViewHolder(inflater.inflate(R.layout.item_feed_banner,
                        parent, false), this);
                break;
            case ITEM_TYPE_RATE:
                viewHolder = new RateAppViewHolder(inflater.inflate(R.layout.item_feed_rate,
                        parent, false), this);
                break;
            case ITEM_TYPE_LIST:
                final int listLayoutRes = largeImages ? R.layout.item_feed_recommendation_normal :
                        R.layout.item_feed_recommendation_small;
                viewHolder = new FeedSimpleViewHolder(inflater.inflate(listLayoutRes, parent, false),
                        listener);
                break;
            default:
                final int simpleLayoutRes = largeImages ? R.layout.item_feed_card_normal :
                        R.layout.item_feed_card_small;
                viewHolder = new FeedItemViewHolder(inflater.inflate(simpleLayoutRes, parent, false),
                        listener);
                break;
        }
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public final int getItemViewType(int position) {
        final Object item = getItem(position);
        if (item instanceof KGApiFeedItem) {
            // Feed items with ctype "list" get the recommendation layout; every other ctype gets a
            // card.
            return  ((KGApiFeedItem)item).getCtype().equals("list") ? ITEM_TYPE_LIST : ITEM_TYPE_SIMPLE;
        } else if (item instanceof KGApiPromo) {
            return ITEM_TYPE_PROMO;
        } else if (item instanceof RateHelper.RateStateHolder) {
            return ITEM_TYPE_RATE;
        }
        // Any other object, and the null returned for an out-of-range position, falls back to
        // RecyclerView's default type 0. That equals ITEM_TYPE_SIMPLE, so such a row gets a
        // feed-item holder.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        final Object item = getItem(position);
        // Feed items use their own id; every other row gets RecyclerView's default NO_ID.
        return item != null && item instanceof KGApiFeedItem ?
                ((KGApiFeedItem)item).getId() : super.getItemId(position);
    }

    /**
     * Both the id and the ctype must match. Returns -1 when no feed item matches.
     */
    public int indexOfFeedItem(long feedItemId, String feedItemType) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            final Object item = items.get(i);
            if (item != null && item instanceof KGApiFeedItem) {
                final KGApiFeedItem feedItem = (KGApiFeedItem)item;
                if (feedItem.getId() == feedItemId && feedItemType.equals(feedItem.getCtype())) {
                    return i;
                }
            }
        }
        return index;
    }

    public void updateFeedItem(int index, Long favoriteId, int favoritesCount) {
        // Only rows typed as simple or list are changed, and only their model fields are set; no
        // notify call is made here.
        final int itemViewType = getItemViewType(index);
        if (itemViewType == ITEM_TYPE_SIMPLE || itemViewType == ITEM_TYPE_LIST) {
            KGApiFeedItem feedItem = (KGApiFeedItem)getItem(index);
            feedItem.setFavoriteId(favoriteId);
            feedItem.setFavoritesCount(favoritesCount);
        }
    }
}
