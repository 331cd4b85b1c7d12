/*
 * Shows a paged list of feed items for the page type, slug, location and extra parameters passed
 * through newInstance. onCreate hands these arguments to a PagedListPresenter, and this fragment
 * receives results through appendItems and updateFavorite while FeedAdapter2 holds the items and
 * reports taps. Because the instance is retained, the adapter and presenter outlive view
 * recreation and are released only in onDestroy.
 */
package com.oblevio.android.oblevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.FeedAdapter2;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.request.PageRequest;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.loaders.PagedListPresenter;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.views.decoration.SpaceItemDecoration;

import java.util.HashMap;
import java.util.List;

public class SearchResultsFragment extends BaseFragment
        implements FeedAdapter2.FeedItemListener {
    protected FeedAdapter2 adapter;
    protected PagedListPresenter presenter;
    protected View emptyView;

    public static SearchResultsFragment newInstance(String type, String slug, String location, HashMap<String, String> extraParams) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("ctype", type);
        args.putString("pageParameter", slug);
        args.putString("location", location);
        args.putSerializable("params", extraParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, the presenter and their loaded pages across
        // configuration changes, so this setup runs only once.
        setRetainInstance(true);

        adapter = new FeedAdapter2();
        adapter.setListener(this);

        presenter = new PagedListPresenter(this);

        Bundle args = getArguments();
        if (args != null) {
            // The location falls back to the city in AppPrefs when the argument is missing or
            // null, and the params map may be null if none was passed.
            presenter.setLocation(args.getString("location", AppPrefs.getInstance().getCity()));
            presenter.setPageType(PageRequest.PageType.fromPath(args.getString("ctype")));
            presenter.setSlug(args.getString("pageParameter"));
            presenter.setExtraParams((HashMap<String, String>) args.getSerializable("params"));
        } else {
            // Without arguments there is no query to run, so the host activity is closed.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The empty-state layout is added into the base emptyViewContainer, so super.onCreateView has
        // to run first.
        emptyView = inflater.inflate(R.layout.layout_empty_nodata_feed, emptyViewContainer, false);
        emptyViewContainer.addView(emptyView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 8));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The screen is tracked on every refresh request, but data reloads only when visible
        // is true.
        if (visible) presenter.refresh();
        AppLog.trackScreen("Search Screen");
    }

    @Override
    public void loadMore() {
        presenter.loadPage();
    }

    @Override
    public BaseItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onItemClick(View view, int pos) {
        startActivity(DetailActivity.newIntent(getContext(), adapter.getItem(pos)));
    }

    @Override
    public void onItemLongClick(View view, int pos) {
        // Signed-out users get the login dialog instead of a favorite toggle, and the items are
        // redrawn.
        if (!ApiSession.isLoggedIn()) {
            Dialogs.showLoginDialog(getHostActivity());
            notifyItemsChanged();
        } else {
            // The position travels with the request so that updateFavorite can update the same row
            // afterwards.
            presenter.toggleFavorite(adapter.getItem(pos), pos);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void appendItems(List items, String title, int count) {
        // The activity title is taken from a non-empty title only while the list is still empty,
        // so later pages leave it unchanged.
        if (adapter.isEmpty() && title != null && !title.isEmpty()) {
            getActivity().setTitle(title);
        }
        super.appendItems(items, title, count);
    }

    @Override
    public void updateFavorite(int position, Long favoriteId, int favoritesCount) {
        adapter.updateItem(position, favoriteId, favoritesCount);
        // The whole list is redrawn after the single item's favorite id and count are updated.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter is cleared and both references are dropped only here, because the retained
        // instance keeps them across view recreation.
        adapter.clear();
        adapter = null;
        presenter = null;
        super.onDestroy();
    }
}
