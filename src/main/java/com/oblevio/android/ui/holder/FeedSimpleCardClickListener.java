/*
 * Passes a card tap to FeedSimpleViewHolder.onCardClick along with the position captured when the
 * card was bound. bindItem installs a new instance each time, so a rebound card reports its new
 * position.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class FeedSimpleCardClickListener implements View.OnClickListener {

    private final FeedSimpleViewHolder holder;
    private final int position;

    private FeedSimpleCardClickListener(FeedSimpleViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static View.OnClickListener create(FeedSimpleViewHolder holder, int position) {
        return new FeedSimpleCardClickListener(holder, position);
    }

    @Override
    public void onClick(View v) {
        holder.onCardClick(position, v);
    }
}
