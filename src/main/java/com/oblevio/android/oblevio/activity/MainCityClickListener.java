/*
 * Binds one KGApiCity to a view click and forwards both to MainActivity.onCityClick. The city is
 * captured when create is called, so each city's view needs its own listener instance to report
 * the right city.
 */
package com.oblevio.android.oblevio.activity;

import android.view.View;

import com.oblevio.android.api.model.json.KGApiCity;

final class MainCityClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final KGApiCity city;

    private MainCityClickListener(MainActivity mainActivity, KGApiCity city) {
        this.activity = mainActivity;
        this.city = city;
    }

    public static View.OnClickListener create(MainActivity mainActivity, KGApiCity city) {
        return new MainCityClickListener(mainActivity, city);
    }

    @Override
    public void onClick(View view) {
        this.activity.onCityClick(this.city, view);
    }
}
