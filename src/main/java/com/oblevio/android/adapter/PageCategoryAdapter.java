/*
 * Plain list of page categories, each row a single TextView showing the capitalized title. Taps go
 * to an optional ItemClickListener with the position the row had when it was bound, and are
 * ignored when no listener is set.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.KGApiPageCategory;
import com.oblevio.android.util.StringUtils;

public class PageCategoryAdapter extends BaseItemAdapter<KGApiPageCategory, PageCategoryAdapter.PageCategoryViewHolder> {

    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class PageCategoryViewHolder extends BaseViewHolder<KGApiPageCategory> {

        public TextView titleText;

        public PageCategoryViewHolder(View itemView) {
            super(itemView);
            // The inflated item_filter_list root serves as the text view itself, so that layout's
            // root must be a TextView or this cast throws.
            titleText = (TextView)itemView;
        }

        @Override
        public void bind(KGApiPageCategory item, int position) {
            bindCategory(item, position);
        }

        public void bindCategory(KGApiPageCategory item, final int position) {
            titleText.setText(StringUtils.capitalizeFirst(item.getTitle()));
            // Each rebind replaces the listener, keeping the captured position in step with the
            // row's current item.
            titleText.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View itemView) {
            if (clickListener != null) {
                clickListener.onItemClick(itemView, position);
            }
        }
    }

    public PageCategoryAdapter() {
    }

    public PageCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_list, parent, false);
        return new PageCategoryViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
