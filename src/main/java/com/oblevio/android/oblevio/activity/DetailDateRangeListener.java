package com.oblevio.android.oblevio.activity;

import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.views.detail.ScheduleView;

/**
 * Forwards a date picked in ScheduleView to DetailActivity.selectDate. The chosen KGDateRange is
 * handed over as received, with no filtering here.
 */
final class DetailDateRangeListener implements ScheduleView.OnDateClickListener {
    private final DetailActivity activity;

    private DetailDateRangeListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    public static ScheduleView.OnDateClickListener create(DetailActivity detailActivity) {
        return new DetailDateRangeListener(detailActivity);
    }

    @Override
    public void onDateSelected(KGDateRange range) {
        this.activity.selectDate(range);
    }
}
