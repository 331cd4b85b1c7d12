package com.oblevio.android.oblevio.activity;

import com.oblevio.android.views.detail.AddressView;

/**
 * Adapts an AddressView click to DetailActivity.onAddressClick. The click carries no argument,
 * so nothing about the address reaches the activity.
 */
final class DetailAddressListener implements AddressView.OnAddressClickListener {
    private final DetailActivity activity;

    private DetailAddressListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static AddressView.OnAddressClickListener create(DetailActivity detailActivity) {
        return new DetailAddressListener(detailActivity);
    }

    @Override
    public void onClick() {
        this.activity.onAddressClick();
    }
}
