/*
 * Passes each adapter item click, with its view and position, to FriendsFragment.openDetail; the
 * private constructor leaves the static create method, typed as the adapter interface, as the only
 * way to build one.
 */
package com.oblevio.android.oblevio.feed;

import android.view.View;

import com.oblevio.android.adapter.BaseItemAdapter;

final class FriendsItemClickListener implements BaseItemAdapter.ItemClickListener {
    private final FriendsFragment friends;

    private FriendsItemClickListener(FriendsFragment friends) {
        this.friends = friends;
    }

    public static BaseItemAdapter.ItemClickListener create(FriendsFragment friends) {
        return new FriendsItemClickListener(friends);
    }

    @Override
    public void onItemClick(View view, int position) {
        friends.openDetail(view, position);
    }
}
