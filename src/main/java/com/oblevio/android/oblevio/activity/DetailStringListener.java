package com.oblevio.android.oblevio.activity;

import com.oblevio.android.views.detail.PriceView;

/**
 * Forwards PriceView buy clicks to DetailActivity.openBuyTicket. The string from the view is
 * passed through unchanged, including null or empty.
 */
final class DetailStringListener implements PriceView.OnBuyClickListener {
    private final DetailActivity activity;

    private DetailStringListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static PriceView.OnBuyClickListener create(DetailActivity detailActivity) {
        return new DetailStringListener(detailActivity);
    }

    @Override
    public void onBuyClick(String str) {
        this.activity.openBuyTicket(str);
    }
}
