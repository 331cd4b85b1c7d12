/*
 * Schedule block showing the nearest date range and a collapsible list of the remaining ones.
 * setDates splits the list, fills the adapter and wires clicks. Taps on the nearest date or on a
 * list row reach the OnDateClickListener with that date. The more button toggles expanded and
 * drives ExpandAnimator forwards or in reverse.
 */
package com.oblevio.android.views.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.adapter.ScheduleDateAdapter;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.views.animation.ExpandAnimator;
import com.oblevio.android.views.decoration.DividerItemDecoration;

import java.util.List;

public class ScheduleView extends LinearLayout implements View.OnClickListener {

    public interface OnDateClickListener {
        void onDateSelected(final KGDateRange date);
    }

    private TextView nearestDateView;

    private RecyclerView list;

    private TextView moreButton;

    /**
     * This holds the target state: it is flipped before the animator starts, so the animator
     * listener reads where the list is heading.
     */
    private boolean expanded;

    private KGDateRange nearestDate;
    private List<KGDateRange> dates;

    private OnDateClickListener dateClickListener;

    private ExpandAnimator expandAnimator;

    public OnDateClickListener getOnDateClickListener() {
        return dateClickListener;
    }

    public void setOnDateClickListener(final OnDateClickListener l) {
        this.dateClickListener = l;
    }

    public ScheduleView(final Context context) {
        super(context);
        initView(null);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView(final AttributeSet attrs) {
        inflate(getContext(), R.layout.view_schedule, this);
        nearestDateView = (TextView) findViewById(R.id.schedule_nearest_date);
        moreButton = (TextView) findViewById(R.id.schedule_more);
        list = (RecyclerView) findViewById(R.id.schedule_list);

        expandAnimator = new ExpandAnimator(list, true);
        // Showing on start and hiding on end keeps the list visible for the whole animation in
        // both directions, and it becomes GONE only once a collapse finishes.
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (expanded) {
                    list.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expanded) {
                    list.setVisibility(View.GONE);
                }
            }
        });

        list.setVisibility(GONE);
        expanded = false;
    }

    public void setDates(final List<KGDateRange> dates) {
        if (dates != null && !dates.isEmpty()) {
            // The first element is removed from the caller's own list, so that list shrinks by
            // one; for example, four dates leave one as nearestDate and three in dates.
            this.nearestDate = dates.remove(0);
            this.dates = dates;
            this.nearestDateView.setText(nearestDate.formatRange(AppPrefs.getInstance().getCityTimeZone()));
            this.nearestDateView.setOnClickListener(this);
            // With three remaining dates the button text is the detail_date_expand plural for 3;
            // with none, the button stays hidden and no adapter or click listener is set.
            if (this.dates.size() > 0) {
                this.moreButton.setText(getContext().getResources().getQuantityString(R.plurals.detail_date_expand, this.dates.size(), this.dates.size()));
                this.moreButton.setVisibility(View.VISIBLE);
                ScheduleDateAdapter adapter = new ScheduleDateAdapter();
                adapter.addAll(dates);
                adapter.setListener(ScheduleClickForwarder.create(this, adapter));
                list.setAdapter(adapter);
                list.setLayoutManager(new LinearLayoutManager(getContext()) {
                    {
                        setAutoMeasureEnabled(true);
                    }
                });
                list.addItemDecoration(new DividerItemDecoration(getContext(), true));
                list.setNestedScrollingEnabled(false);
                this.moreButton.setOnClickListener(this);
            } else {
                this.moreButton.setVisibility(View.GONE);
            }
        }
    }

    final void onDateItemClick(ScheduleDateAdapter adapter, View view, int position) {
        // The item comes from the adapter rather than the removed first date, so list positions
        // map only to the remaining dates; a null item is ignored.
        KGDateRange date = (KGDateRange) adapter.getItem(position);
        if (dateClickListener != null && date != null) {
            dateClickListener.onDateSelected(date);
        }
    }

    @Override
    public void onClick(View v) {
        // The nearest-date text and the more button share this handler and are told apart by view
        // id; any other id is ignored.
        switch (v.getId()) {
            case R.id.schedule_nearest_date:
                if (dateClickListener != null && nearestDate != null) {
                    dateClickListener.onDateSelected(nearestDate);
                }
                break;
            case R.id.schedule_more: {
                expandAnimator.measureTargetHeight();
                expanded = !expanded;
                if (expanded) {
                    expandAnimator.start();
                    moreButton.setText(R.string.detail_date_hide);
                    moreButton.setBackgroundResource(R.drawable.btn_expanded_grey);
                } else {
                    expandAnimator.reverse();
                    // dates is non-null here because the more button gets this listener only after
                    // setDates saw remaining dates, and collapsing restores the same count label.
                    moreButton.setText(getContext().getResources().getQuantityString(R.plurals.detail_date_expand, dates.size(), dates.size()));
                    moreButton.setBackgroundResource(R.drawable.btn_default_grey);
                }
            }
            break;
            default:
                break;
        }
    }
}
