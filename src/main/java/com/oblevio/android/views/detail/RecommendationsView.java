/*
 * Horizontal pager of recommended feed items with an underline indicator. The pager height is
 * fixed at construction from the large-images preference. setRecommendations attaches a new
 * adapter and binds the indicator only for a non-empty list.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblevio.android.R;
import com.oblevio.android.adapter.RecommendationPagerAdapter;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.prefs.AppPrefs;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

public class RecommendationsView extends LinearLayout {

    private ViewPager pager;
    private UnderlinePageIndicator pageIndicator;

    public RecommendationsView(final Context context) {
        super(context);
        initView(null);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView(final AttributeSet attrs) {
        inflate(getContext(), R.layout.view_recommendations, this);
        pager = (ViewPager) findViewById(R.id.recommendations_slider);
        pageIndicator = (UnderlinePageIndicator) findViewById(R.id.recommendations_page_indicator);
        ViewGroup.LayoutParams pagerLayoutParams = pager.getLayoutParams();
        // The preference is read only once here, so changing it later has no effect on an existing
        // view.
        pagerLayoutParams.height = AppPrefs.getInstance().isLargeImages()
                ? getContext().getResources().getDimensionPixelSize(R.dimen.detail_recommendations_pager_height)
                : getContext().getResources().getDimensionPixelSize(R.dimen.detail_recommendations_pager_height_small);
        pager.setLayoutParams(pagerLayoutParams);
    }

    public void setRecommendations(final List<KGApiFeedItem> items, RecommendationPagerAdapter.ItemClickListener clickListener) {
        if (items != null && !items.isEmpty()) {
            RecommendationPagerAdapter pagerAdapter = new RecommendationPagerAdapter(getContext(), items, clickListener);
            // A limit equal to the item count keeps every page alive instead of recreating pages
            // on swipe.
            pager.setOffscreenPageLimit(items.size());
            // A negative margin overlaps the pages so neighbours peek in at the sides: if
            // margin_large is 16 px and margin_default is 8 px, the margin is −2 × 24 = −48 px.
            pager.setPageMargin(-2 * (getResources().getDimensionPixelSize(R.dimen.margin_large) + getResources().getDimensionPixelSize(R.dimen.margin_default)));
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);
        }
    }
}
