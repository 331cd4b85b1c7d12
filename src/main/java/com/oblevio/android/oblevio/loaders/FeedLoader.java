/*
 * Loads a paged feed into a FeedView, twenty items per request, and serves as the callback for its
 * own page requests. refresh resets to page 1 and calls loadNextPage, which builds a PageRequest
 * from the filters set beforehand and blocks further loads until onSuccess or onError answers. The
 * first page is cached, starts the header lookup in loadHeader and may bring a rate prompt or a
 * promo; later pages are appended. The page counter, the hasMore flag and the last request are
 * shared by all these steps, so a filter setter only affects the next request built.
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
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.EventsOfTheDayRequest;
import com.oblevio.android.api.request.FavoriteAddRequest;
import com.oblevio.android.api.request.FavoriteDeleteRequest;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.request.PageRequest;
import com.oblevio.android.api.request.PromoRequest;
import com.oblevio.android.oblevio.FeedView;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.PromoHelper;
import com.oblevio.android.util.RateHelper;

import java.net.SocketTimeoutException;
import java.util.Date;

public class FeedLoader extends ApiCallback<PagedResponse.FeedItemPage> {

    private final FeedView view;
    /**
     * Number of the next page to ask for; it advances only after a page with results has been
     * shown, and refresh puts it back to 1.
     */
    private int page = 1;
    /**
     * Gate for loadNextPage: false at construction, so nothing loads before refresh, and cleared
     * while a request is out so the same page is not sent twice.
     */
    private boolean hasMore = false;
    private Long dateFrom;
    private Long dateTo;
    private String tag;
    private PageRequest.PageType requestType;
    private boolean free;

    /**
     * The most recently sent request; onError reads its path alias to find the cache entry, and
     * the promo callback compares it by reference.
     */
    private PageRequest request;

    public FeedLoader(FeedView view) {
        this.view = view;
    }

    public void setPageType(PageRequest.PageType requestType) {
        this.requestType = requestType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDateFrom(Long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(Long dateTo) {
        this.dateTo = dateTo;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    @Override
    protected void onError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
        // A 404 ends paging with no message and leaves the items already shown.
        if (spiceException.getCause() instanceof HttpResponseException && ((HttpResponseException) spiceException.getCause()).getStatusCode() == 404) {
            view.setHasMore(false);
            hasMore = false;
        } else {
            if (spiceException instanceof com.octo.android.robospice.exception.NoNetworkException || spiceException.getCause() instanceof SocketTimeoutException) {
                // Only a failed first page can be replaced by the cached copy. It passes this
                // loader as the callback, so the cached page goes through onSuccess with page
                // still 1.
                // A later page keeps the list shown.
                if (page == 1) {
                    // Offline: fall back to the cached first page
                    view.getApi().getFromCache(PagedResponse.FeedItemPage.class, request.getPathAlias(), 0L, this);
                    view.showProgress();
                }
                view.showMessage(R.string.msg_offline);
            } else {
                // Any other failure shows the empty state, even on later pages; hasMore is still
                // false from loadNextPage, so paging stops until refresh.
                view.showMessage(R.string.msg_no_results);
                view.showEmptyState();
            }
        }
    }

    @Override
    protected void onSuccess(PagedResponse.FeedItemPage response) {
        if (response != null) {
            // Only the first page is cached, under the same path alias that onError reads back.
            if (page == 1) {
                view.getApi().saveToCache(request.getPathAlias(), response);
            }

            if (page == 1) {
                view.clearItems();
            }

            // An empty first page ends paging and leaves page at 1.
            if (page == 1 && response.getResults().isEmpty()) {
                view.showEmptyState();
                hasMore = false;
            } else {
                view.appendItems(response.getResults(), response.getTitle(), response.getCount());
                // The server's next link decides whether more pages exist, not the item count.
                hasMore = response.getNext() != null;
                // For the first page the view's paging flag is set in loadHeader's callback, after
                // the header is known.
                if (page == 1) {
                    loadHeader(dateFrom != null ? DateUtils.toDate(dateFrom) : new Date());
                } else {
                    view.setHasMore(hasMore);
                }
                // Twenty matches the page size, so the prompt or promo appears only when the first
                // page came back full; a first page of 19 items shows neither.
                if (page == 1 && response.getResults().size() >= 20) {
                    if (RateHelper.shouldShowRate()) {
                        view.showRatePrompt();
                    } else {
                        PromoRequest promoRequest = new PromoRequest();
                        // A promo that comes after the feed was loaded again belongs to the old list.
                        final PageRequest shownPage = request;
                        // The promo list is cached for a day. Only the first promo is ever
                        // considered.
                        view.getApi().executeCached(promoRequest, promoRequest.getAlias(), android.text.format.DateUtils.DAY_IN_MILLIS, new ErrorMappingCallback<PagedResponse.PromoPage>() {
                            @Override
                            public void onResult(PagedResponse.PromoPage response, KGApiError error) {
                                // A reference check: any later loadNextPage or refresh assigns a
                                // new request, so the promo is dropped even when only a second
                                // page was asked for.
                                if (error == null && response != null && !response.getResults().isEmpty() && shownPage == request) {
                                    KGApiPromo promoItem = response.getResults().get(0);
                                    if (PromoHelper.shouldShowPromo(promoItem.getId(), promoItem.getAndroidAppId(), promoItem.getPeriod())) {
                                        view.showPromo(promoItem);
                                    }
                                }
                            }
                        });
                    }
                }
                page++;
            }
        }
    }

    @Override
    protected void onFinish() {
        view.hideFilter();
    }

    public void loadNextPage() {
        if (hasMore) {
            request = new PageRequest(requestType, tag);
            request.setPage(page);
            request.setPageSize(20);
            request.setDefaultLocation();
            request.setActualRange(dateFrom, dateTo);
            // Null is passed instead of false, so when the filter is off the request gets no free
            // value at all.
            request.setFree(free ? true : null);
            view.getApi().execute(request, this);
            AppLog.trackActionWithValue("Feed page loaded", ""+page);
            // Cleared right after sending; onSuccess sets it again from the response's next link.
            hasMore = false;
        }
    }

    public void refresh() {
        page = 1;
        // Forced true so loadNextPage goes through even after paging had ended or failed.
        hasMore = true;
        view.clearItems();
        view.showProgress();
        view.setHeader(null);
        loadNextPage();
    }

    public void toggleFavorite(final KGApiFeedItem item, final int position) {
        // A favorite id of null or 0 means the item is not a favorite yet, so an add is sent; any
        // other id sends a delete.
        final ApiRequest favoriteRequest = item.getFavoriteId() != null && item.getFavoriteId() != 0 ?
                new FavoriteDeleteRequest(item) : new FavoriteAddRequest(item);
        view.getApi().execute(favoriteRequest, new ErrorMappingCallback<Object>() {
            @Override
            public void onResult(Object result, KGApiError error) {
                if (error == null) {
                    // Only a KGApiFavorite result counts as an add; anything else is taken as a
                    // removal, giving a null id and the count minus one, so 5 becomes 4.
                    KGApiFavorite favorite = result instanceof KGApiFavorite ? (KGApiFavorite) result : null;
                    Long favoriteId = favorite != null ? favorite.getId() : null;
                    int favoriteCount = favorite != null ? item.getFavoritesCount() + 1 : item.getFavoritesCount() - 1;
                    view.updateFavorite(position, favoriteId, favoriteCount);
                    AppBroadcasts.sendItemFavored(item);
                    AppLog.trackAction(favorite != null ? "Favorites added" : "Favorites removed");
                } else {
                    view.notifyItemsChanged();
                    // The item was not changed, so its favorite id still tells a failed add from a
                    // failed delete.
                    view.showMessage(item.getFavoriteId() == null || item.getFavoriteId() == 0 ? R.string.msg_fav_add_fail : R.string.msg_fav_del_fail);
                    AppLog.error("Favorites adding/removing failed: %d", item.getFavoriteId());
                }
            }
        });
    }

    public void loadHeader(Date date) {
        EventsOfTheDayRequest eventsRequest = new EventsOfTheDayRequest(date);
        view.getApi().execute(eventsRequest, new ErrorMappingCallback<PagedResponse.WrapperPage>() {
            @Override
            public void onResult(PagedResponse.WrapperPage response, KGApiError error) {
                // An error or an empty result clears the header; otherwise only the first result
                // is used.
                if (error == null && response.getResults() != null && response.getResults().size() > 0) {
                    view.setHeader(response.getFirstFeedItem());
                } else {
                    view.setHeader(null);
                }

                // Both branches end here, so the first page's content is shown only once this
                // lookup answers, and hasMore is read at that moment.
                view.showContent();
                view.setHasMore(hasMore);
            }
        });
    }
}
