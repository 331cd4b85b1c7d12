package com.oblevio.android.oblevio.feed;

import android.view.View;

/**
 * Forwards clicks on the login button to FavoritesFragment.openLogin. It keeps a strong reference
 * to the fragment for as long as the view holds this listener.
 */
final class LoginClickListener implements View.OnClickListener {

    private final FavoritesFragment fragment;

    private LoginClickListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FavoritesFragment fragment) {
        return new LoginClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.openLogin(v);
    }
}
