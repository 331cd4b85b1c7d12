/*
 * Sends a decline tap to RateAppViewHolder.onDeclineClick with the position given to the latest
 * bind. bind installs a new instance on the decline button every time it runs.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class RateDeclineClickListener implements View.OnClickListener {

    private final RateAppViewHolder rateHolder;
    private final int position;

    private RateDeclineClickListener(RateAppViewHolder rateHolder, int position) {
        this.rateHolder = rateHolder;
        this.position = position;
    }

    public static View.OnClickListener create(RateAppViewHolder rateHolder, int position) {
        return new RateDeclineClickListener(rateHolder, position);
    }

    @Override
    public void onClick(View v) {
        rateHolder.onDeclineClick(position, v);
    }
}
