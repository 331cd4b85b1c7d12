/*
 * Pages through a list set up by page type, slug, location and extra query parameters for a paged
 * list view, and toggles favorites on its items. The setters should run before refresh, because
 * loadPage reads them each time it builds a request. refresh resets to page 1 and always loads,
 * with no login check. Each successful page is appended, and its next link decides whether
 * loadPage may fetch again. Only the first page is cached, and only that page is read back when
 * offline.
 */
package com.oblevio.android.oblevio.loaders;

import com.google.api.client.http.HttpResponseException;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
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
import java.util.HashMap;
import java.util.Map;

public class PagedListPresenter extends ApiCallback<PagedResponse.FeedItemPage> {

    private final PagedListView view;

    private int page = 1;
    private boolean hasMore = false;
    private PageRequest pageRequest;
    /**
     * Read by loadPage on every request, so a change applies to the next page fetched.
     */
    protected PageRequest.PageType listType;
    protected String slug;
    protected  String location;
    /**
     * Each entry is added as a query parameter on every page request; null adds none.
     */
    protected HashMap<String, String> extraParams;

    public void setPageType(PageRequest.PageType pageType) {
        listType = pageType;
    }

    public void setSlug(String selection) {
        slug = selection;
    }

    public void setLocation(String locationSlug) {
        location = locationSlug;
    }

    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public PagedListPresenter(PagedListView view) {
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

            // Only page 1 is cached, under the bare path alias with no page number, so only page 1
            // can be read back; the cached page reaches onSuccess through this presenter as
            // callback.
            if (page == 1) view.getApi().getFromCache(PagedResponse.FeedItemPage.class, pageRequest.getPathAlias(), 0L, this);
            view.showMessage(R.string.msg_offline);
            // Unlike the favorites feed, progress is shown here for later pages too.
            view.showProgress();
        } else {
            view.showMessage(R.string.msg_no_results);
            view.showEmptyState();
        }
    }

    @Override
    protected void onSuccess(PagedResponse.FeedItemPage result) {
        if (result != null) {
            // Later pages are not cached.
            if (page == 1) view.getApi().saveToCache(pageRequest.getPathAlias(), result);
            if (page == 1) view.clearItems();

           // An empty first page stops paging; an empty later page is appended and still reads the
           // next link.
           if(page == 1 && result.getResults().isEmpty()) {
               view.showEmptyState();
               hasMore = false;
           }
            else {
               view.appendItems(result.getResults(), result.getTitle(), result.getCount());
               view.showContent();
               hasMore = result.getNext() != null;
               view.setHasMore(hasMore);
               // Example: once page 1 is appended, page becomes 2 for the next loadPage.
               page++;
           }

        }
    }

    public void loadPage() {
        // Also keeps loads from overlapping: it is cleared once the request is sent and set again
        // only in onSuccess.
        if (hasMore) {
            pageRequest = new PageRequest(listType, slug);
            pageRequest.setLocationParam(location);
            pageRequest.setPage(page);
            pageRequest.setPageSize(20);
            if(extraParams != null) {
                for(Map.Entry<String, String> entry : extraParams.entrySet()) {
                    pageRequest.putParam(entry.getKey(), entry.getValue());
                }
            }
            view.getApi().execute(pageRequest, this);
            hasMore = false;
        }
    }

    public void refresh() {
        page = 1;
        // There is no login check here, unlike the favorites feed, so refresh always sends a
        // request.
        hasMore = true;
        view.clearItems();
        view.showProgress();
        loadPage();
    }

    public void toggleFavorite(final KGApiFeedItem item, final int position) {
        ApiRequest request;
        // A null or zero favorite id counts as not favored, so an add is sent.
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
                    // The reply type decides the change: a KGApiFavorite is an add (count +1, e.g.
                    // 7 to 8); anything else is a remove (count −1, id null).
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
                    // The item itself is unchanged on failure, so the rows are redrawn from the
                    // old state, and the message follows the unchanged id.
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
