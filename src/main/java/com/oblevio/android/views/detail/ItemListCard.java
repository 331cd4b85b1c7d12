/*
 * Card that shows feed items in a vertical list and opens the detail screen for a tapped item.
 * Each non-empty call to setItems builds a fresh adapter and routes clicks through
 * ItemClickForwarder back to openItemDetail, which starts DetailActivity for the item at that
 * position.
 */
package com.oblevio.android.views.detail;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.oblevio.android.R;
import com.oblevio.android.adapter.FeedDetailAdapter;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.views.decoration.DividerItemDecoration;

import java.util.List;

public class ItemListCard extends CardView {

    private RecyclerView contentList;
    private List<KGApiFeedItem> items;

    public ItemListCard(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView(final AttributeSet attrs) {
        inflate(getContext(), R.layout.view_list, this);
        contentList = (RecyclerView) findViewById(R.id.list_content);
        setPreventCornerOverlap(false);
    }

    public void setItems(final List<KGApiFeedItem> items) {
        this.items = items;
        // A null or empty list only replaces the stored field, and any adapter set earlier stays
        // on screen.
        if (items != null && !items.isEmpty()) {
            FeedDetailAdapter adapter = new FeedDetailAdapter();
            adapter.addAll(items);
            adapter.setClickListener(ItemClickForwarder.create(this, items));
            contentList.setAdapter(adapter);
            // Auto-measure lets the list wrap its rows, and with nested scrolling turned off an
            // enclosing scroll container does the scrolling.
            contentList.setLayoutManager(new LinearLayoutManager(getContext()) {
                {
                    setAutoMeasureEnabled(true);
                }
            });
            // The divider decoration is added once, so repeated calls do not stack dividers.
            if (contentList.getItemDecorationCount() == 0)
                contentList.addItemDecoration(new DividerItemDecoration(getContext(), true));
            contentList.setNestedScrollingEnabled(false);
        }
    }

    final void openItemDetail(final List items, View view, int position) {
        // The element at the tapped position is cast to KGApiItem, so every list element must be
        // of that type or the cast throws.
        getContext().startActivity(DetailActivity.newIntent(getContext(), (KGApiItem) items.get(position)));
    }
}
