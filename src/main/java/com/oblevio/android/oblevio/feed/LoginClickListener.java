package com.oblevio.android.oblevio.feed;

import android.view.View;

/**
 * Forwards clicks on the login button to FavoritesFragment.openLogin. It keeps a strong reference
 * to the fragment for as long as the view holds this listener.
 * Sends the empty-state login button click to FriendsFragment.onLoginClick.
 */
final class LoginClickListener implements View.OnClickListener {

    private final FavoritesFragment fragment;
    private final FriendsFragment friends;

    private LoginClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
        this.friends = null;
    }

    private LoginClickListener(FriendsFragment friends) {
        this.fragment = null;
        this.friends = friends;
    }

    public static View.OnClickListener create(FavoritesFragment fragment) {
        return new LoginClickListener(fragment);
    }

    public static View.OnClickListener create(FriendsFragment friends) {
        return new LoginClickListener(friends);
    }

    @Override
    public void onClick(View v) {
        if (friends != null) {
            friends.onLoginClick(v);
            return;
        }
        fragment.openLogin(v);
    }
}
