/*
 * Grid of feed categories that tracks one selected position and marks that cell as selected when
 * it binds. A tap on any cell except the last stores it as selected, tells the listener, and
 * redraws every cell so both the old and the new selection refresh. A tap on the last cell only
 * tells the listener and leaves the selection unchanged.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.KGApiFeedCategory;

import java.util.List;

public class CategoryGridAdapter extends BaseItemAdapter<KGApiFeedCategory,
        CategoryGridAdapter.CategoryGridViewHolder> {

    private ItemClickListener clickListener;
    /**
     * Index of the highlighted cell. It may lie outside the list range; then no cell shows as
     * selected and getSelectedCategory returns null.
     */
    private int selectedPosition;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public class CategoryGridViewHolder extends BaseViewHolder<KGApiFeedCategory> {

        public ImageView imageView;
        public TextView titleView;

        public CategoryGridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.filter_image);
            titleView = (TextView)itemView.findViewById(R.id.filter_title);
        }

        @Override
        public void bind(KGApiFeedCategory item, int position) {
            bindCategory(item, position);
        }

        public void bindCategory(KGApiFeedCategory item, final int position) {
            titleView.setText(item.getTitle());
            imageView.setImageDrawable(item.getDrawable());
            itemView.setSelected(position == selectedPosition);

            // The lambda captures the position given at bind time, so a click reports the index
            // the cell had when it was last bound.
            itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View itemView) {
            if (position >= 0) {
                // Only cells before the last one become selected. With 5 categories, taps on 0 to
                // 3 change the selection, while a tap on 4 just reaches the listener with position
                // 4.
                if (position < getSize() - 1) {
                    selectedPosition = position;
                    if (clickListener != null) {
                        clickListener.onItemClick(itemView, selectedPosition);
                    }
                    // A full refresh is used because both the previously selected cell and the new
                    // one must redraw their selected state.
                    notifyDataSetChanged();
                }
                else if (clickListener != null) {
                    clickListener.onItemClick(itemView, position);
                }
            }
        }
    }

    public CategoryGridAdapter(List<KGApiFeedCategory> arr, final int selectedPosition) {
        super(arr);
        this.selectedPosition = selectedPosition;
    }

    public CategoryGridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_grid, parent, false);
        return new CategoryGridViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public KGApiFeedCategory getSelectedCategory() {
        return selectedPosition >= 0 && selectedPosition < getSize() ? getItem(selectedPosition) : null;
    }

    /**
     * Replaces the selection from outside and redraws every cell.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
