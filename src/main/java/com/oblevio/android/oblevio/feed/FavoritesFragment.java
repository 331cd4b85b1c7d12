/*
 * Shows the signed-in user's favourites as a feed in BaseFragment's recycler view, loaded through
 * a FeedPresenter bound to this fragment. Local broadcasts keep the list in step with changes made
 * elsewhere: a login change, an image-size setting change and a favourite being toggled on any
 * item. Work that needs the fragment on screen is deferred through the authChanged and
 * imageSizeChanged flags, which onResume and onVisibilityChanged consume. The empty container
 * holds two views, and showEmptyState picks between "not signed in" and "no favourites" by the
 * current login state.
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
import com.oblevio.android.api.model.json.item.KGApiDetailedItem;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.LoginActivity;
import com.oblevio.android.oblevio.fragments.BaseFragment;
import com.oblevio.android.oblevio.loaders.FeedPresenter;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.views.decoration.SpaceItemDecoration;

/**
 * Фрагмент, содержащий список элементе ленты, добавленных в избранное.
 * Поведение списка: долгий тап по элементу удаляет его из избранного на сервере
 * без изменения списка.
 */
public class FavoritesFragment extends BaseFragment implements FeedAdapter2.FeedItemListener {

    private View emptyView;
    private View notAuthorizedView;

    private FeedPresenter presenter;
    private FeedAdapter2 feedAdapter;
    /**
     * Set when the login state changes while the fragment is added. It is cleared once onResume or
     * onVisibilityChanged has decided whether to refresh.
     */
    private boolean authChanged = false;
    /**
     * Set by the image-size broadcast and consumed in onVisibilityChanged, which re-attaches the
     * adapter.
     */
    private boolean imageSizeChanged = false;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritesFragment.
     */
    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As a retained instance, the adapter, presenter, receiver and flags survive configuration
        // changes while the views are rebuilt. That is why onDestroyView clears only the view
        // fields.
        setRetainInstance(true);

        feedAdapter = new FeedAdapter2();
        feedAdapter.setListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_AUTH_STATUS_CHANGED");
        filter.addAction("ACTION_IMAGE_SIZE_SETTINGS_CHANGED");
        filter.addAction("ACTION_ITEM_FAVORED");

        // Registered in onCreate and unregistered in onDestroy, matching the retained lifetime.
        // Broadcasts therefore arrive even while the view is gone, which is why the view-touching
        // cases check isAdded.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

        presenter = new FeedPresenter(this);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "ACTION_AUTH_STATUS_CHANGED":
                    // A broadcast that arrives while the fragment is detached is dropped entirely,
                    // authChanged included.
                    if (isAdded()) {
                        if (!ApiSession.isLoggedIn()) {
                            showEmptyState();
                        } else {
                            showProgress();
                        }
                        authChanged = true;
                    }
                    break;

                case "ACTION_IMAGE_SIZE_SETTINGS_CHANGED":
                    // Only a flag is set here, so no isAdded check is needed.
                    imageSizeChanged = true;
                    break;

                case "ACTION_ITEM_FAVORED":

                    if (isAdded()) {
                        KGApiItem item = (KGApiItem) intent.getSerializableExtra("item");
                        if (item != null) {
                            // findPosition matches on both id and content type and gives a
                            // negative value when the item is not in the list; the branches below
                            // rely on that.
                            int position = feedAdapter.findPosition(item.getId(), item.getCtype());
                            // A null or non-positive favorite id marks the item as removed from
                            // favourites; for example, an id of 0 takes this branch.
                            if (item.getFavoriteId() == null || item.getFavoriteId() <= 0) {
                                // Удалили из избранного.
                                if (position >= 0) {
                                    // Если фрагмент виден, только обновляем ячейку, иначе удаляем из адаптера.
                                    if (isShown()) {
                                        updateFavorite(
                                                position,
                                                item.getFavoriteId(),
                                                item.getFavoritesCount());
                                    } else {
                                        // The row is dropped only while the list is off screen. If
                                        // that empties the adapter, the empty state is shown right
                                        // away.
                                        feedAdapter.remove(position);
                                        feedAdapter.notifyDataSetChanged();
                                        if (feedAdapter.isEmpty()) {
                                            showEmptyState();
                                        }
                                    }
                                }
                            } else {
                                // Добавили в избранное
                                if (position < 0) {
                                    // Detailed items have their own KGApiFeedItem constructor;
                                    // anything else is wrapped from the base item. Inserting at
                                    // index 0 puts the newest favourite on top.
                                    KGApiFeedItem feedItem = item instanceof KGApiDetailedItem ? new KGApiFeedItem((KGApiDetailedItem) item) : new KGApiFeedItem(item);
                                    feedAdapter.add(0, feedItem);
                                    feedAdapter.notifyDataSetChanged();
                                    // Switches away from the empty view only if it was showing, so
                                    // a visible list is left as it is.
                                    if (emptyView.getVisibility() == View.VISIBLE) {
                                        showContent();
                                    }
                                } else {
                                    updateFavorite(
                                            position,
                                            item.getFavoriteId(),
                                            item.getFavoritesCount());
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The super call creates emptyViewContainer and recyclerView, which the inflation below
        // and onViewCreated use.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Не авторизованы или вышли - пустое состояние.
        emptyView = inflater.inflate(R.layout.layout_empty_nodata_fav, emptyViewContainer, false);
        notAuthorizedView = inflater.inflate(R.layout.layout_empty_not_authorized_fav, emptyViewContainer, false);

        // Both empty views stay in the container; showEmptyState toggles their visibility rather
        // than swapping them.
        emptyViewContainer.addView(emptyView);
        emptyViewContainer.addView(notAuthorizedView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 8));
        //При пустоте вьюшка авторизации
        view.findViewById(R.id.empty_login_button).setOnClickListener(LoginClickListener.create(this));
    }

    /**
     * Package-private so LoginClickListener, wired up in onViewCreated, can reach it.
     */
    final void openLogin(View v) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while the fragment is the user-visible page. Refreshes when signed in; clears
        // the flag either way, because the receiver has already shown the empty state for a
        // sign-out.
        if (getUserVisibleHint() && authChanged) {
            if (ApiSession.isLoggedIn()) {
                presenter.refresh();
            }
            authChanged = false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Refreshes every time the page becomes visible, and on any visibility change while an
        // auth change is pending. When signed out, it shows the "not signed in" empty view
        // instead.
        if (isVisibleToUser || authChanged) {
            if (ApiSession.isLoggedIn()) {
                presenter.refresh();
            } else {
                showEmptyState();
            }
            authChanged = false;
        }

        if (imageSizeChanged) {
            // Re-setting the same adapter makes every row bind again, so the new image size takes
            // effect. The first visible position is read first and restored afterwards to keep the
            // scroll place.
            int currentVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            recyclerView.setAdapter(feedAdapter);
            recyclerView.scrollToPosition(currentVisiblePosition);
            imageSizeChanged = false;
        }

        AppLog.trackScreen("Favorites Screen");
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so references to the old inflated views are
        // dropped here.
        emptyView = null;
        notAuthorizedView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the field is nulled, because unregistering needs the
        // same instance that was registered.
        feedAdapter.clear();
        feedAdapter = null;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        receiver = null;
        presenter = null;
        super.onDestroy();
    }

    // --------------------------------------------------
    // BaseFragment  implementation
    // --------------------------------------------------

    @Override
    public void onRefresh() {
        // The presenter was built with this fragment and reports results back to it.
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

    @Override
    public void showEmptyState() {
        super.showEmptyState();
        // Both views sit in the same container, so exactly one is made visible based on whether a
        // user is signed in.
        if (ApiSession.isLoggedIn()) {
            notAuthorizedView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            notAuthorizedView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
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
            // Rows are redrawn even though nothing changed, since the long press did not toggle
            // anything.
            notifyItemsChanged();
            return;
        }
        // do no store objects in the view, because of RecyclerView recycling
        KGApiFeedItem feedItem = feedAdapter.getItem(position);
        // The position is passed along so the presenter can report the new favourite id and count
        // back through updateFavorite.
        presenter.toggleFavorite(feedItem, position);
    }

    @Override
    public void updateFavorite(int position, Long favoriteId, int favoritesCount) {
        // notifyDataSetChanged rebinds every row, not only the updated position.
        feedAdapter.updateItem(position, favoriteId, favoritesCount);
        feedAdapter.notifyDataSetChanged();
    }
}
