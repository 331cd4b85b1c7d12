/*
 * Sends a tap on the like button to FeedItemViewHolder.onLikeClick with the position fixed at bind
 * time. Each bindItem call installs a fresh instance, replacing the one that held the older
 * position.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class FeedLikeClickListener implements View.OnClickListener {

    private final FeedItemViewHolder holder;
    private final int position;

    private FeedLikeClickListener(FeedItemViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(FeedItemViewHolder holder, int position) {
        return new FeedLikeClickListener(holder, position);
    }

    @Override
    public void onClick(View v) {
        holder.onLikeClick(position, v);
    }
}
