/*
 * Pages through the signed-in user's favorites feed for a paged list view and toggles favorites on
 * its items. refresh resets to page 1 and, when logged in, starts loadPage. Each successful page
 * is cached and appended, and it advances the page counter; its next link decides whether loadPage
 * may fetch again. When offline, the cached copy of the current page is read back through this
 * same callback. Nothing loads until refresh has run, because hasMore starts false.
 */
package com.oblevio.android.oblevio.loaders;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiFavorite;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.FavoriteAddRequest;
import com.oblevio.android.api.request.FavoriteDeleteRequest;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.request.PageRequest;
import com.oblevio.android.oblevio.PagedListView;

import java.net.SocketTimeoutException;

public class FeedPresenter extends ApiCallback<PagedResponse.FeedItemPage> {

    private final PagedListView view;

    /**
     * The next page to request, starting at 1; it moves on only after a page is appended.
     */
    private int page = 1;
    /**
     * Also keeps loads from overlapping: loadPage clears it, and only onSuccess sets it again from
     * the reply.
     */
    private boolean hasMore = false;
    private PageRequest pageRequest;

    public FeedPresenter(PagedListView view) {
        this.view = view;
    }

    @Override
    protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
        if (error.getCause() instanceof HttpResponseException &&
                ((HttpResponseException) error.getCause()).getStatusCode() == 404) {
            view.setHasMore(false);
            hasMore = false;
        } else if (error instanceof com.octo.android.robospice.exception.NoNetworkException ||
                error.getCause() instanceof SocketTimeoutException) {
            // The key matches the one written in onSuccess, for example alias + "&page=2" for page
            // 2; with this presenter as callback, a cached page goes through onSuccess.
            view.getApi().getFromCache(PagedResponse.FeedItemPage.class,
                    pageRequest.getPathAlias() + "&page=" + page, 0L, this);
            view.showMessage(R.string.msg_offline);
            // A later page keeps the list shown.
            if (page == 1) view.showProgress();
        } else {
            view.showMessage(R.string.msg_no_results);
            view.showEmptyState();
        }
    }

    @Override
    protected void onSuccess(PagedResponse.FeedItemPage result) {
        if (result != null) {
            // Each page is cached under its own page number before it is shown.
            view.getApi().saveToCache(pageRequest.getPathAlias() + "&page=" + page, result);
            if (page == 1) view.clearItems();

            // An empty first page shows the empty state and stops paging; an empty later page is
            // appended and still reads its next link.
            if(page == 1 && result.getResults().isEmpty()) {
                view.showEmptyState();
                hasMore = false;
            }
            else {
                view.appendItems(result.getResults(), result.getTitle(), result.getCount());
                view.showContent();
                hasMore = result.getNext() != null;
                view.setHasMore(hasMore);
                // Example: once page 1 is shown, page becomes 2, which the next loadPage requests.
                page++;
            }

        }
    }

    public void loadPage() {
            if (hasMore) {
                // The list is always the favorites page, with 20 items per page.
                pageRequest = new PageRequest(PageRequest.PageType.FAVORITES, null);
                pageRequest.setPage(page);
                pageRequest.setPageSize(20);
                view.getApi().execute(pageRequest,this);
                // Cleared right after sending, so further calls do nothing until the reply sets it
                // again.
                hasMore = false;
        }
    }
    public void refresh() {
        page = 1;
        // Signed-out users get the empty state, and no request is sent.
        if(ApiSession.isLoggedIn()) {
            hasMore = true;
            view.clearItems();
            view.showProgress();
            loadPage();
        }
        else
            view.showEmptyState();
    }

    public void toggleFavorite(final KGApiFeedItem item, final int position) {
        ApiRequest request;
        // A null or zero favorite id counts as not yet favored, so an add is sent.
        if (item.getFavoriteId() != null && item.getFavoriteId() != 0) {
            request = new FavoriteDeleteRequest(item);
        } else {
            request = new FavoriteAddRequest(item);
        }
        view.getApi().execute(request, new ErrorMappingCallback() {
            @Override
            public void onResult(Object result, KGApiError err) {
                if (err == null) {
                    Long favoriteId = null;
                    int count;
                    // Whether the change was an add or a remove is read from the reply type: a
                    // KGApiFavorite means added (count +1, e.g. 3 to 4); anything else means
                    // removed (count −1, id null).
                    KGApiFavorite favorite = (result instanceof KGApiFavorite) ? ((KGApiFavorite) result) : null;
                    if(favorite != null) {
                        favoriteId = favorite.getId();
                        count = item.getFavoritesCount() + 1;
                    } else {
                        count = item.getFavoritesCount() - 1;
                    }
                    view.updateFavorite(position, favoriteId, count);
                    AppBroadcasts.sendItemFavored(item);
                    AppLog.trackAction(favorite != null
                            ? "Favorites added"
                            : "Favorites removed");
                } else {
                    // On failure the item is unchanged, so the rows are redrawn from their old
                    // state, and the message is chosen from that unchanged id.
                    view.notifyItemsChanged();
                    view.showMessage(item.getFavoriteId() == null || item.getFavoriteId() == 0
                            ? R.string.msg_fav_add_fail
                            : R.string.msg_fav_del_fail);
                    AppLog.error("Favorites adding/removing failed: %d", item.getFavoriteId());
                }
            }
        });
    }
}
