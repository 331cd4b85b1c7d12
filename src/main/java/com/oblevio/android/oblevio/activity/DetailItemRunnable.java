/*
 * Packages a DetailActivity and a KGApiDetailedItem so that DetailActivity.startAppIndexing can be
 * run later as a plain Runnable. Both references are fixed at creation, so every run call passes
 * the same item.
 */
package com.oblevio.android.oblevio.activity;

import com.oblevio.android.api.model.json.item.KGApiDetailedItem;

final class DetailItemRunnable implements Runnable {
    private final DetailActivity activity;
    private final KGApiDetailedItem item;

    private DetailItemRunnable(DetailActivity detailActivity, KGApiDetailedItem detailedItem) {
        this.activity = detailActivity;
        this.item = detailedItem;
    }

    public static Runnable create(DetailActivity detailActivity, KGApiDetailedItem detailedItem) {
        return new DetailItemRunnable(detailActivity, detailedItem);
    }

    @Override
    public void run() {
        this.activity.startAppIndexing(this.item);
    }
}
