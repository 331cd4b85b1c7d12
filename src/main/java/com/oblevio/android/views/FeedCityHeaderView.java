/*
 * Header row for a feed that shows the chosen city's title and a pluralized item count, keeping
 * the slug and count in fields for reading back. It is built only from code: init inflates the
 * layout into the row itself and sets the row's own full-width layout params and middle dividers.
 */
package com.oblevio.android.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.prefs.AppPrefs;

public class FeedCityHeaderView extends LinearLayout
{
    private TextView cityView;
    private TextView countView;

    private String citySlug;
    private int itemsCount;

    public String getCitySlug()
    {
        return citySlug;
    }

    public int getItemsCount()
    {
        return itemsCount;
    }

    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------

    public FeedCityHeaderView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.item_feed_header_city, this);

        countView = (TextView) findViewById(R.id.feed_count);
        cityView = (TextView) findViewById(R.id.feed_city);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setDividerDrawable(getResources().getDrawable(R.drawable.divider_space_large));
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void refreshCity()
    {
        // Slug and title are read from preferences separately, so call this again after the stored
        // city changes to keep both in step.
        citySlug = AppPrefs.getInstance().getCity();
        cityView.setText(AppPrefs.getInstance().getCityTitle());
    }

    public void setItemsCount(int value)
    {
        itemsCount = value;
        // value serves as both the plural quantity and the format argument, so 1 picks the
        // singular form and prints 1.
        countView.setText(getResources().getQuantityString(R.plurals.feed_items_count, value, value));
    }

    public void setCityClickListener(View.OnClickListener listener)
    {
        cityView.setOnClickListener(listener);
    }
}
