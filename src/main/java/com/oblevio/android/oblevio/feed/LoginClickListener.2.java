package com.oblevio.android.oblevio.feed;

import android.view.View;

/**
 * Sends the empty-state login button click to FriendsFragment.onLoginClick.
 */
final class LoginClickListener implements View.OnClickListener {
    private final FriendsFragment friends;

    private LoginClickListener(FriendsFragment friends) {
        this.friends = friends;
    }

    public static View.OnClickListener create(FriendsFragment friends) {
        return new LoginClickListener(friends);
    }

    @Override
    public void onClick(View v) {
        friends.onLoginClick(v);
    }
}
