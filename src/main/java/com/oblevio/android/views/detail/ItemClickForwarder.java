/*
 * Adapter click listener that forwards each tapped position, together with the list captured at
 * creation, to the card's openItemDetail.
 */
package com.oblevio.android.views.detail;

import android.view.View;

import com.oblevio.android.adapter.BaseItemAdapter;

import java.util.List;

final class ItemClickForwarder implements BaseItemAdapter.ItemClickListener {
    private final ItemListCard card;
    /**
     * This is the same list the adapter was filled from, so positions index into it directly.
     */
    private final List items;

    private ItemClickForwarder(ItemListCard card, List items) {
        this.card = card;
        this.items = items;
    }

    public static BaseItemAdapter.ItemClickListener create(ItemListCard card, List items) {
        return new ItemClickForwarder(card, items);
    }

    @Override
    public void onItemClick(View view, int position) {
        card.openItemDetail(items, view, position);
    }
}
