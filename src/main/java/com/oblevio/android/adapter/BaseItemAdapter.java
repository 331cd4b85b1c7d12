/*
 * Generic RecyclerView adapter base that keeps its rows in a List and hands each bind to a typed
 * view holder. Subclasses supply onCreateViewHolder. RecyclerView then calls onBindViewHolder,
 * which casts the holder to VH and goes through bindItem to the holder's bind with the item at
 * that position. None of the list mutators call any notify method, so callers must send the
 * matching notify call after changing items.
 */
package com.oblevio.android.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseItemAdapter<T, VH extends BaseItemAdapter.BaseViewHolder> extends RecyclerView.Adapter {

    /**
     * Backing list for all rows. The one-argument constructor stores the given list itself, so
     * changes made through the caller's reference show up here too.
     */
    protected final List<T> items;

    public BaseItemAdapter() {
        items = new ArrayList<>();
    }

    public BaseItemAdapter(List<T> arr) {
        items = arr;
    }

    public static interface ItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected Context getContext() {
            return itemView.getContext();
        }

        public abstract void bind(T item, int position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getSize() {
        return items.size();
    }

    public T getItem(int pos) {
        // Returns null instead of throwing when pos is outside 0..size-1, so bind and type lookups
        // can receive null.
        return pos < items.size() && pos >= 0 ? items.get(pos) : null;
    }

    public void add(int pos, T item) {
        items.add(pos, item);
    }

    public void addAll(Collection<T> arr) {
        items.addAll(arr);
    }

    public void remove(int pos) {
        items.remove(pos);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    public void bindItem(VH holder, int position) {
        holder.bind(getItem(position), position);
    }
}
