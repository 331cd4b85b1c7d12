/*
 * Adapter click listener for the schedule's date list that passes the tapped position, with the
 * adapter it was created for, to ScheduleView.onDateItemClick.
 */
package com.oblevio.android.views.detail;

import android.view.View;

import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.ScheduleDateAdapter;

final class ScheduleClickForwarder implements BaseItemAdapter.ItemClickListener {
    private final ScheduleView scheduleView;
    /**
     * The adapter is kept so the view can resolve the position to a date from the same data the
     * list shows.
     */
    private final ScheduleDateAdapter adapter;

    private ScheduleClickForwarder(ScheduleView scheduleView, ScheduleDateAdapter adapter) {
        this.scheduleView = scheduleView;
        this.adapter = adapter;
    }

    public static BaseItemAdapter.ItemClickListener create(final ScheduleView scheduleView, final ScheduleDateAdapter adapter) {
        return new ScheduleClickForwarder(scheduleView, adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        scheduleView.onDateItemClick(adapter, view, position);
    }
}
