/*
 * Routes a view click to DetailActivity.onFavoriteClick, passing the clicked View along so the
 * activity can tell which view fired; create is the only way to build one.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class DetailClickListener implements View.OnClickListener {
    private final DetailActivity activity;

    private DetailClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DetailActivity detailActivity) {
        return new DetailClickListener(detailActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onFavoriteClick(view);
    }
}
