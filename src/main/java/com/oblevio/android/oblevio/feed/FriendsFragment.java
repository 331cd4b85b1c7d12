/*
 * Shows a list built by a FriendsLoader presenter, which is given this fragment as its FriendsView
 * and is driven through refresh and loadNextPage; item data reaches the SocialFeedAdapter through
 * showFriends, and item clicks open a detail screen. Loading depends on a VKontakte link: without
 * one, showEmptyState picks one of three empty panels by login and link state. A local broadcast
 * of social status changes either refreshes at once or, while the page is hidden, sets
 * pendingRefresh so that onResume or the next visibility change performs the refresh.
 */
package com.oblevio.android.oblevio.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.oblevio.android.R;
import com.oblevio.android.AppLog;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.SocialFeedAdapter;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.model.json.KGApiSocialLike;
import com.oblevio.android.oblevio.FriendsView;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.LoginActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.fragments.BaseFragment;
import com.oblevio.android.oblevio.loaders.FriendsLoader;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;
import com.oblevio.android.views.decoration.DividerItemDecoration;
import com.vk.sdk.api.model.VKApiUser;

import java.util.List;

public class FriendsFragment extends BaseFragment implements FriendsView {
    private FriendsLoader presenter;
    private View emptyNoData;
    private View emptyNotAuthorized;
    private View emptyVkNotLinked;
    private SocialFeedAdapter adapter;
    /**
     * Set only by the receiver when VK becomes connected while the page is hidden; whichever of
     * onResume or onVisibilityChanged performs the deferred refresh clears it.
     */
    private boolean pendingRefresh = false;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so the adapter,
        // presenter and receiver registration made here exist once per fragment, not once per
        // view.
        setRetainInstance(true);
        adapter = new SocialFeedAdapter();
        adapter.setListener(FriendsItemClickListener.create(this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SOCIALS_STATUS_CHANGED");
        // Registered for the fragment's whole life and paired with the unregister in onDestroy, so
        // broadcasts can arrive while no view exists; the receiver guards with isAdded and a null
        // view check.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(socialsReceiver, intentFilter);
        presenter = new FriendsLoader(this);
    }

    final void openDetail(View view, int position) {
        // The item at the clicked position must be a KGApiSocialLike, or the cast throws.
        startActivity(DetailActivity.newIntent(getContext(), ((KGApiSocialLike) adapter.getItem(position)).getObject()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // All three panels are inflated unattached and then added, so they sit in the container
        // together and showEmptyState shows one of them by toggling visibility.
        emptyNoData = inflater.inflate(R.layout.layout_empty_nodata_social, emptyViewContainer, false);
        emptyNotAuthorized = inflater.inflate(R.layout.layout_empty_not_authorized_social, emptyViewContainer, false);
        emptyVkNotLinked = inflater.inflate(R.layout.layout_empty_vk_not_linked, emptyViewContainer, false);
        emptyViewContainer.addView(emptyNoData);
        emptyViewContainer.addView(emptyNotAuthorized);
        emptyViewContainer.addView(emptyVkNotLinked);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        Button loginButton = (Button) view.findViewById(R.id.empty_login_button);
        Button vkButton = (Button) view.findViewById(R.id.empty_vk_button);
        loginButton.setOnClickListener(LoginClickListener.create(this));
        vkButton.setOnClickListener(DelegatingClickListener.wrap(this));
    }

    final void onLoginClick(View view) {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    final void onVkClick(View view) {
        // The click does something only for a logged-in user without a VK link; the flashing it
        // starts lasts until the receiver clears it after a status change.
        if (ApiSession.isLoggedIn() && !SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
            view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flashing));
            ((MainActivity) getActivity()).connectSocial(SocialAdapter.Provider.VKontakte);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a deferred refresh is replayed here, and only if the page is the visible one.
        if (getUserVisibleHint() && pendingRefresh) {
            presenter.refresh();
            pendingRefresh = false;
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Runs when the page is shown, and also when it is hidden if a refresh was deferred;
        // example: VK links while hidden, the receiver sets the flag, and the next visibility
        // change refreshes and clears it.
        if (visible || pendingRefresh) {
            if (SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
                presenter.refresh();
            } else {
                // Without a VK link nothing is loaded; the chosen empty panel takes the list's
                // place.
                showEmptyState();
            }
            pendingRefresh = false;
        }
        // Logged on every visibility change, hidden as well as shown.
        AppLog.trackScreen("Friends Activity Screen");
    }

    @Override
    public void onDestroy() {
        adapter.clear();
        adapter = null;
        // After this no broadcast can reach the presenter that is nulled next.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socialsReceiver);
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed on to SocialManager.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        presenter.loadNextPage();
    }

    @Override
    public BaseItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showEmptyState() {
        // Cases: logged out shows the not-authorized panel whatever the VK state; logged in with
        // VK shows the no-data panel; logged in without VK shows the link-VK panel. The adapter is
        // emptied first so no stale rows remain behind the panel.
        super.showEmptyState();
        adapter.clear();
        adapter.notifyDataSetChanged();
        if (!ApiSession.isLoggedIn()) {
            emptyNoData.setVisibility(View.GONE);
            emptyNotAuthorized.setVisibility(View.VISIBLE);
            emptyVkNotLinked.setVisibility(View.GONE);
            return;
        }
        if (SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
            emptyNoData.setVisibility(View.VISIBLE);
            emptyNotAuthorized.setVisibility(View.GONE);
            emptyVkNotLinked.setVisibility(View.GONE);
        } else {
            emptyNoData.setVisibility(View.GONE);
            emptyNotAuthorized.setVisibility(View.GONE);
            emptyVkNotLinked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing here is favoured; content arrives via showFriends.
     */
    @Override
    public void updateFavorite(int position, Long favoriteId, int count) {
    }

    @Override
    public void showFriends(List<VKApiUser> users) {
        adapter.setUsers(users);
    }

    private BroadcastReceiver socialsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_SOCIALS_STATUS_CHANGED":
                    // Ignores broadcasts while the fragment is not added to an activity.
                    if (isAdded()) {
                        if (SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
                            if (getUserVisibleHint()) {
                                presenter.refresh();
                            } else {
                                // Refresh once the page becomes visible again
                                pendingRefresh = true;
                                // While hidden the page shows progress until the deferred refresh
                                // runs.
                                showProgress();
                            }
                        } else {
                            showEmptyState();
                        }
                        if (getView() != null) {
                            // Stops the flashing started by onVkClick; the root view can be null
                            // when the broadcast arrives between views.
                            getView().findViewById(R.id.empty_vk_button).clearAnimation();
                        }
                    }
                    break;
            }
        }
    };
}
