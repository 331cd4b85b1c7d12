/*
 * Sends a view click to MainActivity.onMenuClick with the clicked View. The listener holds only
 * the activity set through create and adds no logic of its own.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

final class MainMenuClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainMenuClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public static View.OnClickListener create(MainActivity mainActivity) {
        return new MainMenuClickListener(mainActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onMenuClick(view);
    }
}
