/*
 * Shows a reduced feed card with only the title, thumbnail and like button of a KGApiFeedItem.
 * bind casts the item and calls bindItem, which fills those views and installs
 * FeedSimpleCardClickListener and FeedSimpleLikeClickListener carrying the current position. Their
 * taps come back to onCardClick and onLikeClick and go on to the FeedItemListener given to the
 * constructor.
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
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;
import com.oblevio.android.views.CounterButton;

public class FeedSimpleViewHolder extends BaseItemAdapter.BaseViewHolder {

    private FeedAdapter2.FeedItemListener listener;

    private CardView cardView;
    private TextView titleView;
    private ImageView imageView;
    private CounterButton likeButton;

    @Override
    public void bind(Object item, int pos) {
        bindItem((KGApiFeedItem) item, pos);
    }

    public FeedSimpleViewHolder(View itemView, FeedAdapter2.FeedItemListener listener) {
        super(itemView);
        this.listener = listener;

        cardView = (CardView) itemView;
        titleView = (TextView) itemView.findViewById(R.id.feed_title);
        imageView = (ImageView) itemView.findViewById(R.id.feed_image);
        likeButton = (CounterButton) itemView.findViewById(R.id.feed_like_button);

        cardView.setPreventCornerOverlap(false);
    }

    public void bindItem(final KGApiFeedItem item, int position) {
        String title = StringUtils.capitalizeFirst(item.getTitle());
        titleView.setText(title);

        KGApiImage image = item.getPosterOrImage();
        // When the image, its thumbnails or the medium URL is missing, the placeholder is set and
        // the item's type and id are logged.
        if (image != null && image.getThumbnails() != null && image.getThumbnails().getMedium() != null) {
            String thumbnailUrl = image.getThumbnails().getMedium();
            ImageLoader.loadImage(imageView, thumbnailUrl, R.drawable.placeholder_feed);
        } else {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_feed));
            AppLog.debug(String.format("Missing image thumbnails for %s : %d", item.getCtype(), item.getId()));
        }

        // These are set on every bind so a recycled card shows this item's count and checked
        // state, not a toggle left from a previous item.
        likeButton.setCounter(item.getFavoritesCount());
        likeButton.setChecked(item.hasFavorites());

        cardView.setOnClickListener(FeedSimpleCardClickListener.create(this, position));
        likeButton.setOnClickListener(FeedSimpleLikeClickListener.create(this, position));
    }

    void onCardClick(int position, View view) {
        // With a null listener, card taps do nothing.
        if(listener != null)
            listener.onItemClick(view, position);
    }

    void onLikeClick(int position, View view) {
        // The button is toggled locally first, then the tap is reported to the listener as
        // onItemLongClick. With a null listener only the toggle happens.
        likeButton.toggle();

        if(listener != null)
            listener.onItemLongClick(view, position);
    }
}
