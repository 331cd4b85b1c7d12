package com.oblevio.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an item adapter and shows header views above its items and footer views below them, such
 * as the bottom spinner while more pages load. The item count includes the headers and footers.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private BaseItemAdapter wrapped;

    /**
     * Changes in the wrapped adapter are passed on, moved down by the headers.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            notifyItemRangeChanged(start + headers.size(), count);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            notifyItemRangeInserted(start + headers.size(), count);
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            notifyItemRangeRemoved(start + headers.size(), count);
        }
    };

    public void setWrappedAdapter(BaseItemAdapter adapter) {
        if (wrapped != null) {
            wrapped.unregisterAdapterDataObserver(observer);
        }
        wrapped = adapter;
        wrapped.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        if (!headers.contains(view)) {
            headers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFooterView(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    private int itemCount() {
        return wrapped != null ? wrapped.getItemCount() : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + itemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        } else if (position < headers.size() + itemCount()) {
            return wrapped.getItemViewType(position - headers.size());
        }
        return TYPE_FOOTER - (position - headers.size() - itemCount());
    }

    @Override
    public long getItemId(int position) {
        int item = position - headers.size();
        return item >= 0 && item < itemCount() ? wrapped.getItemId(item) : RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType <= TYPE_FOOTER) {
            view = footers.get(TYPE_FOOTER - viewType);
        } else if (viewType <= TYPE_HEADER) {
            view = headers.get(TYPE_HEADER - viewType);
        } else {
            return wrapped.onCreateViewHolder(parent, viewType);
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int item = position - headers.size();
        if (item >= 0 && item < itemCount()) {
            wrapped.onBindViewHolder(holder, item);
        }
    }
}
