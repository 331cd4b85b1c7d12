/*
 * Forwards a tap on a feed card to FeedItemViewHolder.onCardClick, with the position captured at
 * bind time. The holder makes a new instance through create on every bind, so the position stays
 * current.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class FeedCardClickListener implements View.OnClickListener {

    private final FeedItemViewHolder holder;
    private final int position;

    private FeedCardClickListener(FeedItemViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(FeedItemViewHolder holder, int position) {
        return new FeedCardClickListener(holder, position);
    }

    @Override
    public void onClick(View v) {
        holder.onCardClick(position, v);
    }
}
