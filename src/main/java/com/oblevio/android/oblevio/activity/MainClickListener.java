/*
 * Sends a view click to MainActivity.onHeaderClick with the clicked View; create is the only way
 * to build it, as the constructor is private.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity mainActivity) {
        return new MainClickListener(mainActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onHeaderClick(view);
    }
}
