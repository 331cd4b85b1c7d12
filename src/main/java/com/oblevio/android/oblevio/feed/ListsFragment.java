/*
 * Shows a paged list of collections (PageType.LISTS) for the city stored in AppPrefs, loaded
 * through a PagedListPresenter into FeedAdapter2. Local broadcasts drive three updates. A city
 * change retargets the presenter and refreshes it now or on the next visibility change. An
 * image-size change shows progress until the next visibility change re-attaches the list. A
 * favourite toggle elsewhere updates the matching row in place. cityChanged and imageSizeChanged
 * carry the deferred work to onVisibilityChanged, and the fragment is retained across
 * configuration changes.
 */
package com.oblevio.android.oblevio.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.FeedAdapter2;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.request.PageRequest;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.fragments.BaseFragment;
import com.oblevio.android.oblevio.loaders.PagedListPresenter;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.views.decoration.SpaceItemDecoration;


/**
 * Фрагмент, содержащий список подборок.
 */
public class ListsFragment extends BaseFragment
            implements FeedAdapter2.FeedItemListener {

    private boolean imageSizeChanged = false;
    /**
     * Set when the city changes while the page is not user-visible; onVisibilityChanged consumes
     * it.
     */
    private boolean cityChanged = false;
    protected FeedAdapter2 feedAdapter;
    protected PagedListPresenter presenter;
    protected View emptyView;

    public static ListsFragment newInstance() {
        return new ListsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the adapter, presenter and receiver live from onCreate to onDestroy while
        // the views are rebuilt.
        setRetainInstance(true);

        feedAdapter = new FeedAdapter2();
        feedAdapter.setListener(this);

        // Presenter init
        presenter = new PagedListPresenter(this);
        // The city is read once here and again on each city-change broadcast; the collections page
        // needs no slug or extra parameters.
        presenter.setLocation(AppPrefs.getInstance().getCity());
        presenter.setPageType(PageRequest.PageType.LISTS);
        presenter.setSlug(null);
        presenter.setExtraParams(null);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_IMAGE_SIZE_SETTINGS_CHANGED");
        filter.addAction("ACTION_CITY_CHANGED");
        filter.addAction("ACTION_ITEM_FAVORED");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_IMAGE_SIZE_SETTINGS_CHANGED":
                    imageSizeChanged = true;
                    // Progress stays up until onVisibilityChanged re-attaches the list and calls
                    // showContent.
                    showProgress();
                    break;

                case "ACTION_CITY_CHANGED":

                    if (isAdded()) {
                        // change location for presenter
                        presenter.setLocation(AppPrefs.getInstance().getCity());
                        // A visible page reloads at once. A hidden one shows progress and defers
                        // the reload through cityChanged.
                        if (getUserVisibleHint()) {
                            presenter.refresh();
                        } else {
                            cityChanged = true;
                            showProgress();
                        }
                    }
                    break;

                case "ACTION_ITEM_FAVORED":

                    if (isAdded()) {
                        KGApiItem item = (KGApiItem) intent.getSerializableExtra("item");
                        if (item != null) {
                            int position = feedAdapter.findPosition(item.getId(), item.getCtype());
                            // Only rows already in the list are updated. Unlike the favourites
                            // list, nothing is added or removed here.
                            if (position >= 0) {
                                updateFavorite(
                                        position,
                                        item.getFavoriteId(),
                                        item.getFavoritesCount());
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        emptyView = inflater.inflate(R.layout.layout_empty_nodata_feed, emptyViewContainer, false);
        emptyViewContainer.addView(emptyView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The decoration is added each time a view is created for this retained fragment.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 8));
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {

        // Becoming visible always refreshes, a pending city change included, once.
        if (isVisibleToUser || cityChanged) {
            presenter.refresh();
            cityChanged = false;
        }

        // Consumes the flag set by the image-size broadcast. showContent then replaces the
        // progress that broadcast put up.
        if (imageSizeChanged) {
            int currentVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            recyclerView.setAdapter(headerAdapter);
            recyclerView.scrollToPosition(currentVisiblePosition);
            imageSizeChanged = false;
            showContent();
        }

        AppLog.trackScreen("Lists Screen");
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so the inflated empty view is released with
        // them.
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        feedAdapter.clear();
        feedAdapter = null;
        presenter = null;
        // Unregistered before the field is cleared, because the same receiver instance is needed
        // to unregister.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        receiver = null;
        super.onDestroy();
    }

    // --------------------------------------------------
    // BaseFragment  implementation
    // --------------------------------------------------

    @Override
    public void onRefresh() {
        // The presenter was built with this fragment and delivers pages back to it.
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadPage();
    }

    @Override
    public BaseItemAdapter getAdapter() {
        return feedAdapter;
    }

    // --------------------------------------------------
    // Feed item listener implementation
    // --------------------------------------------------

    @Override
    public void onItemClick(View view, int position) {
        KGApiItem item = feedAdapter.getItem(position);
        startActivity(DetailActivity.newIntent(getContext(), item));
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (!ApiSession.isLoggedIn()) {
            Dialogs.showLoginDialog(getHostActivity());
            // Rows are redrawn although nothing changed, since a signed-out long press does not
            // toggle the favourite.
            notifyItemsChanged();
            return;
        }
        // do no store objects in the view, because of RecyclerView recycling
        KGApiFeedItem feedItem = feedAdapter.getItem(position);
        // The position lets the presenter report the new favourite id and count back through
        // updateFavorite.
        presenter.toggleFavorite(feedItem, position);
    }

    @Override
    public void updateFavorite(int position, Long favoriteId, int favoritesCount) {
        // notifyDataSetChanged rebinds every row, not only the updated position.
        feedAdapter.updateItem(position, favoriteId, favoritesCount);
        feedAdapter.notifyDataSetChanged();
    }
}
