package com.oblevio.android.oblevio.activity;

import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.views.detail.DatesView;

/**
 * Forwards a date picked in DatesView to DetailActivity.selectDate. The chosen KGDateRange is
 * handed over as received, with no filtering here.
 */
final class DetailDateRangeListener implements DatesView.OnDateClickListener {
    private final DetailActivity activity;

    private DetailDateRangeListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static DatesView.OnDateClickListener create(DetailActivity detailActivity) {
        return new DetailDateRangeListener(detailActivity);
    }

    @Override
    public void onDateSelected(KGDateRange range) {
        this.activity.selectDate(range);
    }
}
