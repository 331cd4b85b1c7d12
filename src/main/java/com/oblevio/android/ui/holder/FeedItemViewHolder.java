/*
 * Shows one feed item in a card. bind casts the adapter's item to KGApiFeedItem, and bindItem
 * fills in the title, an optional tag, a description chosen by content type, the like counter, the
 * thumbnail and the free strip. Each bind installs new card and like listeners that hold the
 * current position. Those listeners call back into onCardClick and onLikeClick, which forward to
 * the FeedItemListener given to the constructor. The holder is reused, so every view that one item
 * can change is set again for the next item.
 */
package com.oblevio.android.ui.holder;

import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.AppLog;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.FeedAdapter2;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;
import com.oblevio.android.views.CounterButton;

public class FeedItemViewHolder extends BaseItemAdapter.BaseViewHolder {

    private FeedAdapter2.FeedItemListener listener;

    private CardView cardView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView tagView;
    private ImageView imageView;
    private ImageView freeStripView;
    private CounterButton likeButton;

    @Override
    public void bind(Object item, int pos) {
        // The item must be a KGApiFeedItem; anything else fails the cast.
        bindItem((KGApiFeedItem) item, pos);
    }

    public FeedItemViewHolder(View itemView, FeedAdapter2.FeedItemListener listener) {
        super(itemView);
        this.listener = listener;

        cardView = (CardView) itemView;
        titleView = (TextView) itemView.findViewById(R.id.feed_title);
        descriptionView = (TextView) itemView.findViewById(R.id.feed_description);
        tagView = (TextView) itemView.findViewById(R.id.feed_tag);
        imageView = (ImageView) itemView.findViewById(R.id.feed_image);
        // This is null when the inflated layout has no free strip, which is why bindItem checks it
        // before use.
        freeStripView = (ImageView) itemView.findViewById(R.id.feed_free_strip);
        likeButton = (CounterButton) itemView.findViewById(R.id.feed_like_button);

        cardView.setPreventCornerOverlap(false);
    }

    public void bindItem(final KGApiFeedItem item, int position) {
        String tag;
        String title = StringUtils.capitalizeFirst(item.getTitle());
        // The tag is the value of the first mix entry; with no mixes it is empty and the tag view
        // is hidden.
        if(item.getMixes().isEmpty()) {
            tag = "";
        } else {
            tag = item.getMixes().firstEntry().getValue();
        }
        titleView.setText(title);
        // Visibility is set in both branches because a recycled holder may still have the tag
        // hidden from an earlier item.
        if (tag.isEmpty()) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
        }

        String description;
        // Events show a date range, places show their address, and any other type shows the item's
        // own formatted text. Each branch also sets or clears the icon on the left of the
        // description.
        switch (item.getCtype()) {
            case "event" :
                // An unbounded range shows the forever string instead of formatted dates.
                if (item.getDaterange().isUnbounded()) {
                    description = getContext().getString(R.string.common_date_forever);
                } else {
                    description = DateUtils.formatDateRange(
                            item.getDaterange().getStartDate(),
                            item.getDaterange().getEndDate(),
                            AppPrefs.getInstance().getCityTimeZone());
                }

                // если у нас пустая строка
                if(description.isEmpty()) {
                    // When formatDateRange yields nothing, the card shows the past-date label
                    // instead of a blank date line.
                    description = getContext().getString(R.string.feed_item_past_date);
                }

                descriptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_event_mini_gray,
                        0, 0, 0
                );
                break;
            case "place" :
                description = item.getAddress();
                descriptionView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_place_mini_gray,
                        0, 0, 0
                );
                break;
            default:
                description = item.formatText(AppPrefs.getInstance().getCityTimeZone());
                // Clearing all four compound drawables removes an icon left by an event or place
                // bound earlier to this holder.
                descriptionView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0, 0, 0);
                break;
        }
        descriptionView.setText(description);
        // INVISIBLE, unlike the GONE used for the tag, keeps the description's space in the layout
        // when it is empty.
        descriptionView.setVisibility(description.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // The counter and checked state come from the item on every bind, overwriting any local
        // toggle made before the holder was recycled.
        likeButton.setCounter(item.getFavoritesCount());
        likeButton.setChecked(item.hasFavorites());

        KGApiImage image = item.getPosterOrImage();
        // The medium thumbnail is loaded only when the image, its thumbnails and the medium URL
        // are all present. Otherwise the placeholder is set directly and the item's type and id
        // are logged.
        if (image != null && image.getThumbnails() != null && image.getThumbnails().getMedium() != null) {
            String thumbnailUrl = image.getThumbnails().getMedium();
            ImageLoader.loadImage(imageView, thumbnailUrl, R.drawable.placeholder_feed);
        } else {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_feed));
            AppLog.debug(String.format("Missing image thumbnails for %s : %d", item.getCtype(), item.getId()));
        }

        if (freeStripView != null) {
            freeStripView.setVisibility(item.isFreeEvent() ? View.VISIBLE : View.GONE);
        }

        // New listeners are made on each bind and carry this position; a listener from an earlier
        // bind would report the old position.
        cardView.setOnClickListener(FeedCardClickListener.create(this, position));
        likeButton.setOnClickListener(FeedLikeClickListener.create(this, position));
    }

    void onCardClick(int position, View view) {
        // With a null listener, card taps do nothing.
        if(listener != null)
            listener.onItemClick(view, position);
    }

    void onLikeClick(int position, View view) {
        // The button is toggled before the listener is told, so the checked state changes at once.
        // The tap is then reported through onItemLongClick.
        likeButton.toggle();

        if(listener != null)
            listener.onItemLongClick(view, position);
    }
}
