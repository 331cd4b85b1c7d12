package com.oblevio.android.oblevio.activity;

import com.oblevio.android.views.detail.PriceView;

/**
 * Forwards PriceView buy clicks to DetailActivity.openBuyTicket. The string from the view is
 * passed through unchanged, including null or empty.
 */
final class DetailBuyClickListener implements PriceView.OnBuyClickListener {
    private final DetailActivity activity;

    private DetailBuyClickListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static PriceView.OnBuyClickListener create(DetailActivity detailActivity) {
        return new DetailBuyClickListener(detailActivity);
    }

    @Override
    public void onBuyClick(String url) {
        this.activity.openBuyTicket(url);
    }
}
