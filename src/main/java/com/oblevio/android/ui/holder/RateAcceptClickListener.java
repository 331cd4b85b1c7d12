/*
 * Created in RateAppViewHolder.bind for the accept button. Each bind replaces the instance with
 * one that holds that bind's position, including the rebind that follows the move from the first
 * question to the rate question.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

/**
 * Carries an accept tap and the captured position to RateAppViewHolder.
 */
final class RateAcceptClickListener implements View.OnClickListener {

    private final RateAppViewHolder rateHolder;
    private final int position;

    private RateAcceptClickListener(RateAppViewHolder rateHolder, int position) {
        this.rateHolder = rateHolder;
        this.position = position;
    }

    public static View.OnClickListener create(RateAppViewHolder rateHolder, int position) {
        return new RateAcceptClickListener(rateHolder, position);
    }

    @Override
    public void onClick(View v) {
        rateHolder.onAcceptClick(position, v);
    }
}
