/*
 * Hands a tap on a social like row to SocialLikeViewHolder.onItemClick with the position from the
 * last bindLike. bindLike sets a new instance as the row's click listener on every bind.
 */
package com.oblevio.android.ui.holder;

import android.view.View;

final class SocialLikeClickListener implements View.OnClickListener {

    private final SocialLikeViewHolder socialHolder;
    private final int position;

    private SocialLikeClickListener(SocialLikeViewHolder socialHolder, int position) {
        this.socialHolder = socialHolder;
        this.position = position;
    }

    public static View.OnClickListener create(SocialLikeViewHolder socialHolder, int position) {
        return new SocialLikeClickListener(socialHolder, position);
    }

    @Override
    public void onClick(View v) {
        socialHolder.onItemClick(position, v);
    }
}
