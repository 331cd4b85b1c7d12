package com.oblevio.android.oblevio.activity;

import com.oblevio.android.adapter.RecommendationPagerAdapter;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;

/**
 * Adapts RecommendationPagerAdapter item clicks to DetailActivity.openFeedItem. The clicked feed
 * item is passed straight through, without checks or copying here.
 */
final class DetailFeedItemListener implements RecommendationPagerAdapter.ItemClickListener {
    private final DetailActivity activity;

    private DetailFeedItemListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static RecommendationPagerAdapter.ItemClickListener create(DetailActivity detailActivity) {
        return new DetailFeedItemListener(detailActivity);
    }

    @Override
    public void onItemClick(KGApiFeedItem item) {
        this.activity.openFeedItem(item);
    }
}
