/*
 * Pages through recommended feed items in a horizontal pager. Each page inflates a normal or small
 * layout chosen by a stored preference, then fills the title with its first letter capitalized and
 * loads the poster's medium thumbnail. When any link to that thumbnail is missing, the page shows
 * the placeholder and logs the item's ctype and id. Padding depends on where a page sits in the
 * list. Taps on the wrapper are passed to the listener with the page's item.
 */
package com.oblevio.android.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;

import java.util.List;

public class RecommendationPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Held by reference, so changes to the caller's list show up only after a data-set change
     * rebuilds the pages.
     */
    private List<KGApiFeedItem> items;
    private ItemClickListener listener;

    public RecommendationPagerAdapter(Context context, List<KGApiFeedItem> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int layoutId = AppPrefs.getInstance().isLargeImages() ? R.layout.item_recommendation_normal : R.layout.item_recommendation_small;
        // Inflated without a parent; the view is added to the container after it has been filled.
        View root = LayoutInflater.from(context).inflate(layoutId, null);

        KGApiFeedItem item = items.get(position);
        TextView textView = (TextView) root.findViewById(R.id.recommendation_title);
        textView.setText(StringUtils.capitalizeFirst(item.getTitle()));

        ImageView imageView = (ImageView) root.findViewById(R.id.recommendation_image);

        root.findViewById(R.id.recommendation_wrapper).setOnClickListener(v -> this.onItemClick(item, v));

        KGApiImage poster = item.getPosterOrImage();
        if (poster == null || poster.getThumbnails() == null || poster.getThumbnails().getMedium() == null) {
            imageView.setImageDrawable(imageView.getContext().getResources().getDrawable(R.drawable.placeholder_feed));
            AppLog.debug(String.format("Missing image thumbnails for %s : %d", item.getCtype(), item.getId()));
        } else {
            ImageLoader.loadImage(imageView, poster.getThumbnails().getMedium(), R.drawable.placeholder_feed);
        }

        int defSpace = context.getResources().getDimensionPixelSize(R.dimen.margin_default);
        // With margin_default 8 px and margin_large 16 px, largeSpace is 24 px and the inner side
        // padding is 24 + 8/2 = 28 px.
        int largeSpace = context.getResources().getDimensionPixelSize(R.dimen.margin_large) + defSpace;

        // The first page gets the small default padding on the left and the last page gets it on
        // the right; middle pages get 28 px on both sides in the example above. With a single
        // item, only the first-page rule applies.
        if (position == 0) {
            root.setPadding(defSpace, 0, largeSpace + defSpace / 2, 0);
        } else if (position == getCount() - 1) {
            root.setPadding(largeSpace + defSpace / 2, 0, defSpace, 0);
        } else {
            root.setPadding(largeSpace + defSpace / 2, 0, largeSpace + defSpace / 2, 0);
        }

        container.addView(root);
        return root;
    }

    @SuppressWarnings("unused")
    final void onItemClick(KGApiFeedItem item, View view) {
        // A null listener makes taps do nothing.
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is rebuilt on a data-set change.
        return POSITION_NONE;
    }

    public interface ItemClickListener {
        void onItemClick(KGApiFeedItem item);
    }
}
