/*
 * Adapts FriendsFragment.onVkClick to View.OnClickListener. The constructor is private, so wrap is
 * the only way to build one. The listener keeps a reference to the fragment for as long as it
 * lives.
 */
package com.oblevio.android.oblevio.feed;

import android.view.View;

/**
 * Sends the empty-state VK button click to FriendsFragment.onVkClick.
 */
final class DelegatingClickListener implements View.OnClickListener {
    private final FriendsFragment friends;

    private DelegatingClickListener(FriendsFragment friends) {
        this.friends = friends;
    }

    public static View.OnClickListener wrap(FriendsFragment friends) {
        return new DelegatingClickListener(friends);
    }

    @Override
    public void onClick(View v) {
        friends.onVkClick(v);
    }
}
