/*
 * Lists schedule date ranges as tappable text rows. Each row's layout root is itself a TextView.
 * Binding casts the item to a date range, formats it in the city time zone from preferences, and
 * sets a click handler. That handler reads the adapter's current listener when tapped and passes
 * it the position.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.prefs.AppPrefs;

public class ScheduleDateAdapter extends BaseItemAdapter {
    private ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDateHolder(parent, viewType);
    }

    public class ScheduleDateViewHolder extends BaseViewHolder {
        public TextView dateView;

        public ScheduleDateViewHolder(View view) {
            super(view);
            dateView = (TextView) view;
        }

        public void bindRange(KGDateRange range, int position) {
            dateView.setText(range.formatRange(AppPrefs.getInstance().getCityTimeZone()));
            // The position is captured when the row is bound, so it reports the bound index, not a
            // later one after items move.
            itemView.setOnClickListener(v -> notifyClick(position, v));
        }

        private void notifyClick(int position, View v) {
            // Read at click time, so a listener set after binding still receives taps.
            if (ScheduleDateAdapter.this.listener != null) {
                ScheduleDateAdapter.this.listener.onItemClick(v, position);
            }
        }

        @Override
        public void bind(Object data, int position) {
            // Items in this adapter must be date ranges, or the cast fails.
            KGDateRange range = (KGDateRange) data;
            bindRange(range, position);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ScheduleDateViewHolder createDateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule_date, parent, false);
        return new ScheduleDateViewHolder(view);
    }

}
