/*
 * Card-style header showing one featured feed item: a capitalized title, a date line and a poster
 * image. It is built only from code. init inflates the layout into this frame and sets its margins
 * and foreground. setItem then fills the views from the item and keeps the item for getItem.
 */
package com.oblevio.android.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;

public class FeedFeaturedHeaderView extends FrameLayout
{
    private TextView titleView;
    private TextView descriptionView;
    private ImageView imageView;

    private KGApiFeedItem item;

    public KGApiFeedItem getItem()
    {
        return item;
    }

    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------

    public FeedFeaturedHeaderView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.item_feed_header_featured, this);

        titleView = (TextView) findViewById(R.id.featured_title);
        descriptionView = (TextView) findViewById(R.id.featured_description);
        imageView = (ImageView) findViewById(R.id.featured_image);

        int margin = getResources().getDimensionPixelSize(R.dimen.feed_featured_margin_fix);
        // Full width with horizontal margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        setLayoutParams(params);

        // A frame's foreground is drawn over its children, so the selector shows above the image.
        setForeground(getResources().getDrawable(R.drawable.selector_featured_ripple_shape_mask));
    }

    //--------------------------------------------------------------------------
    // Populate
    //--------------------------------------------------------------------------

    public void setItem(KGApiFeedItem item)
    {
        this.item = item;

        titleView.setText(StringUtils.capitalizeFirst(item.getTitle()));

        String dateStr;
        // An unbounded range shows the fixed forever text. Otherwise start and end are formatted
        // in the current city's time zone, taken from preferences.
        if (item.getDaterange().isUnbounded())
            dateStr = getContext().getString(R.string.common_date_forever);
        else
            dateStr = DateUtils.formatDateRange(item.getDaterange().getStartDate(), item.getDaterange().getEndDate(), AppPrefs.getInstance().getCityTimeZone());
        // Visibility is set in both branches, so a description hidden for an item with an empty
        // date appears again when setItem is called with another item. GONE also frees the line's
        // space.
        if (dateStr.isEmpty())
        {
            descriptionView.setVisibility(View.GONE);
        }
        else
        {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(dateStr);
        }

        KGApiImage image = item.getPosterOrImage();
        // Each level is checked for null before the medium thumbnail is read. Without a thumbnail,
        // the placeholder is set directly and the item's type and id are logged.
        if (image != null && image.getThumbnails() != null && image.getThumbnails().getMedium() != null)
        {
            String url = image.getThumbnails().getMedium();
            ImageLoader.loadImage(imageView, url, R.drawable.placeholder_feed);
        }
        else
        {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_feed));
            AppLog.debug(String.format("Missing image thumbnails for %s : %d", item.getCtype(), item.getId()));
        }
    }
}
