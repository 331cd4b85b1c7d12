/*
 * Passes a like-button tap to FeedSimpleViewHolder.onLikeClick with the position from the latest
 * bind. Every bindItem call replaces the listener with a new one that holds the current position.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class FeedSimpleLikeClickListener implements View.OnClickListener {

    private final FeedSimpleViewHolder holder;
    private final int position;

    private FeedSimpleLikeClickListener(FeedSimpleViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(FeedSimpleViewHolder holder, int position) {
        return new FeedSimpleLikeClickListener(holder, position);
    }

    @Override
    public void onClick(View v) {
        holder.onLikeClick(position, v);
    }
}
