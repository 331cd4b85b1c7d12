/*
 * Base for paged list screens. It inflates one layout with a RecyclerView, a progress view, two
 * swipe-refresh layouts and an empty container, and wraps the subclass adapter in a FooterAdapter
 * that carries a bottom progress footer. Presenters drive it through PagedListView. showProgress,
 * showContent and showEmptyState choose which area is visible, and appendItems and clearItems
 * change the subclass adapter. Scrolling to the last row calls the subclass's loadMore.
 * headerAdapter lives as long as the fragment, while the views are rebuilt between onCreateView
 * and onDestroyView.
 */
package com.oblevio.android.oblevio.fragments;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.FooterAdapter;
import com.oblevio.android.oblevio.PagedListView;

import java.util.List;

public abstract class BaseFragment extends BaseScreenFragment implements SwipeRefreshLayout.OnRefreshListener, PagedListView {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected SwipeRefreshLayout emptyRefreshLayout;
    protected View progressView;
    protected ViewGroup emptyViewContainer;

    protected FooterAdapter headerAdapter;
    protected View bottomProgressView;

    /**
     * Gates every use of the two refresh layouts. It starts true and nothing in this class changes
     * it.
     */
    private boolean refreshEnabled = true;
    private boolean focusEnabled;
    /**
     * Compares against the item count of the wrapping adapter, so the last row may be the footer.
     * Every scroll event that keeps that row in sight calls loadMore again, so loadMore has to
     * cope with repeated calls for the same page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int pos = layoutManager.findLastVisibleItemPosition();

            if (pos >= view.getAdapter().getItemCount() - 1) {
                loadMore();
            }
        }
    };

    // Lifecycle

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        focusEnabled = false;
        // Created once per fragment rather than per view, so it outlives view recreation;
        // onViewCreated points it at the current adapter each time.
        headerAdapter = new FooterAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
    {
        View ret = inflater.inflate(R.layout.fragment_feed_list, parent, false);

        recyclerView = (RecyclerView) ret.findViewById(R.id.list_view);
        progressView = ret.findViewById(R.id.list_loading_progress);

        refreshLayout = (SwipeRefreshLayout) ret.findViewById(R.id.list_refresh_control);
        emptyRefreshLayout = (SwipeRefreshLayout) ret.findViewById(R.id.list_empty_refresh_control);

        emptyViewContainer = (ViewGroup) ret.findViewById(R.id.list_empty_view);

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        // Only these three views are required. The refresh listeners are wired only when both
        // refresh layouts exist.
        if (recyclerView == null || progressView == null || emptyViewContainer == null)
            throw new IllegalStateException("Wrong layout structure");

        if (refreshLayout != null && emptyRefreshLayout != null) {

            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.kg_red_dark);

            emptyRefreshLayout.setOnRefreshListener(this);
            emptyRefreshLayout.setColorSchemeResources(R.color.kg_red_dark);
        }

        // The subclass adapter sits inside headerAdapter, so any change that must show the footer
        // goes through the wrapper.
        headerAdapter.setWrappedAdapter(getAdapter());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(headerAdapter);

        bottomProgressView = getLayoutInflater(bundle).inflate(R.layout.layout_bottom_progress, recyclerView, false);
        // The footer starts attached; setHasMore toggles it later.
        headerAdapter.addFooterView(bottomProgressView);

        // Every new view starts in the progress state until showContent or showEmptyState is called.
        showProgress();
    }

    @Override
    public void onDestroyView()
    {
        // headerAdapter outlives the view, so the scroll listener and the adapter are detached
        // before the RecyclerView is dropped.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
        recyclerView = null;
        // The footer belongs to this view; the next view adds its own.
        headerAdapter.removeFooterView(bottomProgressView);

        if (refreshEnabled) {
            refreshLayout.removeAllViews();
            refreshLayout = null;

            emptyRefreshLayout.removeAllViews();
            emptyRefreshLayout = null;
        }

        progressView = null;
        emptyViewContainer = null;

        super.onDestroyView();
    }

    // Callbacks

    @Override
    public void showContent() {
        // State callbacks can come from async work; ignore them while the fragment has no view.
        if(getView() == null) return;

        // Any running pull-to-refresh spinner is stopped first, so a swipe-started reload ends in
        // whichever state comes next.
        if(refreshEnabled && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        if(refreshEnabled && emptyRefreshLayout.isRefreshing()) emptyRefreshLayout.setRefreshing(false);

        if(refreshEnabled) {
            emptyRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }

        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState()
    {
        if(getView() == null) return;

        if(refreshEnabled && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        if(refreshEnabled && emptyRefreshLayout.isRefreshing()) emptyRefreshLayout.setRefreshing(false);

        if(refreshEnabled) {
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }

        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress()
    {
        if(getView() == null) return;

        if(refreshEnabled && refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
        if(refreshEnabled && emptyRefreshLayout.isRefreshing()) emptyRefreshLayout.setRefreshing(false);

        if(refreshEnabled) {
            emptyRefreshLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }

        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearItems()
    {
        // Scrolls to the top before the items go, so the next page shows from position 0. The
        // headers are then removed through removeHeaders.
        recyclerView.scrollToPosition(0);
        getAdapter().clear();
        getAdapter().notifyDataSetChanged();
        removeHeaders();
    }

    /**
     * Takes the list's header views away with its items; screens with headers add them again.
     */
    public void removeHeaders() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void appendItems(List items, String title, int count)
    {
        // title and count are not used by this base implementation.
        getAdapter().addAll(items);
        // Notifies the subclass adapter directly; notifyItemsChanged notifies the wrapper instead.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setHasMore(boolean visible) {
        // Removing before adding means repeated true calls do not stack the footer, and false
        // simply leaves it off.
        headerAdapter.removeFooterView(bottomProgressView);
        if(visible) headerAdapter.addFooterView(bottomProgressView);
    }

    @Override
    public void showMessage(int message) {
        // getContext() is the application context supplied by BaseScreenFragment.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyItemsChanged(){
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * The content is out of date: a screen in sight applies its pending changes at once, a
     * hidden one when it is shown next.
     */
    public void invalidateContent() {
        // When hidden, nothing runs now. The next show reaches onVisibilityChanged(true) through
        // BaseScreenFragment.onUserVisibleChanged, unless a subclass overrides that.
        if (isShown()) onVisibilityChanged(true);
    }

    /**
     * Called by a screen once it has rebuilt its content.
     */
    public void onContentReloaded() {
    }

    // Methods

    public abstract void loadMore();
    /**
     * onViewCreated, clearItems and appendItems all call this, so it should return the same
     * adapter that headerAdapter wraps.
     */
    public abstract BaseItemAdapter getAdapter();
}
