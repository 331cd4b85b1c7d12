/*
 * Pages through the likes of a user's VKontakte friends into a FriendsView, after first fetching
 * the friend list through SocialManager. On the first refresh, loadSocialFriends registers a
 * one-shot listener; when friends arrive their ids are sent in a VkFriendsRequest, and
 * storeCallback's success opens paging and calls loadNextPage. Likes pages come back to this
 * loader's onSuccess and onError, with page and hasMore tracking the position. friendsLoaded is
 * set once and never cleared here, so later refreshes skip the friend lookup and go straight to
 * the likes pages.
 */
package com.oblevio.android.oblevio.loaders;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.VkFriendsLikesRequest;
import com.oblevio.android.api.request.VkFriendsRequest;
import com.oblevio.android.oblevio.FriendsView;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialListener;
import com.oblevio.android.social.SocialManager;
import com.vk.sdk.api.model.VKApiUser;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class FriendsLoader extends ApiCallback<PagedResponse.SocialLikePage> {

    private final FriendsView view;
    private int page = 1;
    private boolean hasMore = false;
    private boolean friendsLoaded = false;

    public FriendsLoader(FriendsView view) {
        this.view = view;
    }

    @Override
    protected void onError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
        if(spiceException.getCause() instanceof HttpResponseException && ((HttpResponseException) spiceException.getCause()).getStatusCode() == 404) {
            view.setHasMore(false);
            hasMore = false;
        } else {
            if(spiceException instanceof com.octo.android.robospice.exception.NoNetworkException || spiceException.getCause() instanceof SocketTimeoutException) {
                view.showMessage(R.string.msg_offline);
            }  else {
                view.showMessage(R.string.msg_no_results);
            }
            // Unlike a 404, every other error shows the empty state, even when earlier pages are
            // on screen.
            view.showEmptyState();
        }
    }

    @Override
    protected void onSuccess(PagedResponse.SocialLikePage response) {
        if(response != null) {
            if (page == 1) {
                view.clearItems();
            }

            // An empty first page ends paging and leaves page at 1; an empty later page is still
            // appended and advances the page.
            if (page == 1 && response.getResults().isEmpty()) {
                view.showEmptyState();
                hasMore = false;
            } else {
                view.appendItems(response.getResults(), response.getTitle(), response.getCount());
                view.showContent();
                hasMore = response.getNext() != null;
                view.setHasMore(hasMore);
                page++;
            }
        }
    }

    public void loadNextPage() {
        if(hasMore) {
            // When VKontakte is not connected no request is sent and hasMore stays as it was, so
            // each later call shows the empty state again.
            if (SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
                VkFriendsLikesRequest likesRequest = new VkFriendsLikesRequest();
                likesRequest.setPage(page);
                likesRequest.setPageSize(20);
                view.getApi().execute(likesRequest, this);
                // Cleared until onSuccess reads the next link, so one page is not requested twice.
                hasMore = false;
            } else {
                view.showEmptyState();
            }
        }
    }

    public void refresh() {
        page = 1;
        // page is reset before the connection check, so even a disconnected refresh makes the next
        // load start from page 1.
        if (SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte)) {
            view.clearItems();
            view.showProgress();
            if (friendsLoaded) {
                hasMore = true;
                loadNextPage();
            } else {
                loadSocialFriends();
            }
        } else {
            view.showEmptyState();
        }
    }

    private void loadSocialFriends() {
        view.showProgress();
        SocialManager.getInstance().addSocialListener(socialListener);
        SocialManager.getInstance().loadFriends(SocialAdapter.Provider.VKontakte);
    }

    private SocialListener socialListener = new SocialListener() {
        @Override
        public void onUserInfoUpdated(SocialAdapter.Provider provider, boolean userLoggedIn, AuthInfo userInfo) { /*unused*/ }

        @Override
        public void onFriendsLoaded(SocialAdapter.Provider provider, List<VKApiUser> result, KGApiError error) {
            // The listener removes itself first, so only the first friends result after
            // loadSocialFriends is handled.
            SocialManager.getInstance().removeSocialListener(socialListener);
            if (error != null) {
                // An error is only logged; a non-empty result is still used.
                AppLog.debug(ObleVioApp.getContext().getString(R.string.ANAL_FAIL_SOCIAL_FRIENDS_LOAD),
                        provider.toString(), error.getCode(), error.getMessage());
            }
            if (!result.isEmpty()) {
                friendsLoaded = true;

                view.showFriends(result);

                // Friend ids are sent to the server as strings, one per friend.
                List<String> ids = new ArrayList<String>();
                for (VKApiUser friend : result) {
                    ids.add(String.valueOf(friend.id));
                }
                view.getApi().execute(new VkFriendsRequest(ids), storeCallback);
            } else {
                view.showMessage(R.string.msg_social_friends_fail);
                view.showEmptyState();
            }
        }
    };

    /**
     * Raw callback for storing the friend ids; its response is ignored and success only opens
     * paging for the likes request.
     */
    private ApiCallback storeCallback = new ApiCallback() {

        @Override
        protected void onSuccess(Object response) {
            hasMore = true;
            loadNextPage();
        }

        @Override
        protected void onError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
            view.showMessage(R.string.msg_social_friends_fail);
            view.showEmptyState();
            String template;
            // Only HTTP failures carry a status code for the log line.
            if (spiceException.getCause() instanceof HttpResponseException) {
                HttpResponseException e = (HttpResponseException) spiceException.getCause();
                template = "Failed to store social friends with error (%d): %s";
                AppLog.debug(String.format(template, e.getStatusCode(), e.getMessage()));
            } else {
                template = "Failed to store social friends with error: %s";
                AppLog.debug(String.format(template, spiceException.getMessage()));
            }
        }
    };
}
