/*
 * List of feed items for a detail screen, each row showing a capitalized title, the description
 * and a small thumbnail. Row taps go to an optional ItemClickListener with the bound position. The
 * holder's bindItem is separate from the adapter's method of the same name; the adapter's version
 * calls bind, which forwards here.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;

public class FeedDetailAdapter extends BaseItemAdapter<KGApiFeedItem,
        FeedDetailAdapter.FeedDetailViewHolder> {

    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class FeedDetailViewHolder extends BaseViewHolder<KGApiFeedItem> {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imageView;

        public FeedDetailViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.item_title);
            descriptionView = (TextView)itemView.findViewById(R.id.item_description);
            imageView = (ImageView)itemView.findViewById(R.id.item_image);
        }

        @Override
        public void bind(KGApiFeedItem item, int position) {
            bindItem(item, position);
        }

        public void bindItem(KGApiFeedItem item, int position) {
            titleView.setText(StringUtils.capitalizeFirst(item.getTitle()));
            descriptionView.setText(item.getDescription());
            // Every link of the chain (image, thumbnails, small URL) is checked, so an item
            // missing any part gets the placeholder instead of a load attempt. The miss is logged
            // with the item's ctype and id.
            if (item.getImage() != null && item.getImage().getThumbnails() != null
                    && item.getImage().getThumbnails().getSmall() != null) {
                final String url = item.getImage().getThumbnails().getSmall();
                ImageLoader.loadImage(imageView, url, R.drawable.placeholder_feed);
            } else {
                // Setting the placeholder directly also clears any image left over from a reused
                // row.
                imageView.setImageDrawable(getContext().getResources()
                        .getDrawable(R.drawable.placeholder_feed));
                AppLog.debug(String.format("Missing image thumbnails for %s : %d",
                        item.getCtype(), item.getId()));
            }
            // A new listener is set on every bind, so the captured position matches the item now
            // shown.
            itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View itemView) {
            // Taps are dropped when no listener is set.
            if (clickListener != null) {
                clickListener.onItemClick(itemView, position);
            }
        }
    }

    public FeedDetailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_list, parent, false);
        return new FeedDetailViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
