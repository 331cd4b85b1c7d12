/*
 * Loads and shows the detail screen for one item, and handles the actions offered on it. loadItem
 * first shows what the passed list item already carries. It then either shows the item's short
 * description or requests the full item; the reply arrives in onSuccess and is stored by
 * showDetail. The favorite, share, link, calendar and map actions all read that stored detailed
 * item, so they depend on showDetail having run; isFavorite alone checks for null. getCtype and
 * error logging use the list item kept by loadItem.
 */
package com.oblevio.android.oblevio.loaders;

import android.text.TextUtils;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.request.DetailedItemRequest;
import com.oblevio.android.api.request.FavoriteAddRequest;
import com.oblevio.android.api.request.FavoriteDeleteRequest;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiFavorite;
import com.oblevio.android.api.model.json.common.KGApiImage;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.api.model.json.item.KGApiDetailedItem;
import com.oblevio.android.api.model.json.item.KGApiEvent;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.model.json.item.KGApiMovie;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.oblevio.DetailView;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.util.StringUtils;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailPresenter extends ApiCallback implements DetailView.Presenter {

    private final DetailView view;
    private final ApiManager apiClient;
    /**
     * Assigned only in showDetail, from a successful detail reply; it is null until then.
     */
    private KGApiDetailedItem detailedItem;
    /**
     * The list item passed to loadItem; it supplies the ctype and the values used in error
     * logging.
     */
    private KGApiItem currentItem;


    @Override
    protected void onSuccess(Object result) {
        // The only request sent with this presenter as callback is the detail request, so the
        // result is cast to the detailed type.
        showDetail(((KGApiDetailedItem) result));
    }

    public DetailPresenter(DetailView view) {
        this.view = view;
        this.apiClient = view.getApiClient();
    }

    @Override
    public boolean loadItem(final Serializable item, boolean isFromPush) {
        view.showProgress();
        // A null item still shows progress but returns false and sends no request.
        if (item != null) {
            currentItem = (KGApiItem) item;
            view.setTitleAndSubtitle(StringUtils.capitalizeFirst(currentItem.getTitle()), null);
            // Until the detail arrives, the poster's medium thumbnail is shown as a one-image
            // list, but only when every link of the chain is present.
            if (currentItem.getPosterOrImage() != null && currentItem.getPosterOrImage().getThumbnails() != null
                    && currentItem.getPosterOrImage().getThumbnails().getMedium() != null) {
                view.setImages(Arrays.asList(currentItem.getPosterOrImage().getThumbnails().getMedium()));
            }

            if (isFromPush) {
                AppLog.trackActionWithValue("Push Notification Opened",
                        String.format("ctype=%s, id=%s", currentItem.getCtype(), currentItem.getId())
                );
            }
            requestDescription(currentItem);
            return true;
        } else {
           return false;

        }


    }

    private void requestDescription(KGApiItem item) {
        DetailedItemRequest.ItemType type = DetailedItemRequest.ItemType.fromCtype(item.getCtype());
        // Stub items and unknown content types are never requested from the server; the short
        // description is shown as final.
        if (item.isStub() || type.equals(DetailedItemRequest.ItemType.Unknown)) {
            //stub or unknown type - show the short description
            item.setStub(true);

            // Unknown types are marked as stubs just above, so later stub checks, such as in
            // toggleFavorite, treat them the same way.
            view.showDescription(item.getDescription(), false);
        } else {
            DetailedItemRequest request = new DetailedItemRequest(type, item.getId());
            // The full description is requested in HTML.
            request.putParam("text_format", "html");
            apiClient.execute(request, this);
        }
    }

    @Override
    public void toggleFavorite() {
        // Stub items have no server state to change, so they can't be favorited.
        if (detailedItem.isStub()) {
            //stub items are not toggled
            return;
        }
        // Signed-out users are asked to log in, and no request is sent.
        if (!ApiSession.isLoggedIn()) {
            view.showLoginRequest();
        } else {
            // The state before the request picks delete or add here, and later the direction of
            // the count change.
            final Boolean wasFavorite = detailedItem.hasFavorites();
            ApiRequest request;
            if (wasFavorite) {
                request = new FavoriteDeleteRequest(detailedItem);
            } else {
                request = new FavoriteAddRequest(detailedItem);
            }
            apiClient.execute(request, new ErrorMappingCallback() {
                @Override
                public void onResult(Object result, KGApiError err) {
                    if (err == null) {
                        KGApiFavorite fav = (result instanceof KGApiFavorite) ? ((KGApiFavorite) result) : null;
                        // A reply that isn't a KGApiFavorite sets the favorite id to 0.
                        detailedItem.setFavoriteId((fav!=null)?fav.getId():0L);
                        // Example: with 5 favorites, wasFavorite true gives 4 on success and false
                        // gives 6.
                        detailedItem.setFavoritesCountNonNegative(wasFavorite
                                ? (detailedItem.getFavoritesCount() - 1)
                                : (detailedItem.getFavoritesCount() + 1));
                        // The tracked label follows the new favorite id, not wasFavorite.
                        AppLog.trackAction(detailedItem.getFavoriteId() != 0
                                ? "Favorites added"
                                : "Favorites removed");
                        detailedItem.setCtype(detailedItem.getCtype());
                        AppBroadcasts.sendItemFavored(detailedItem);
                    } else {
                        view.showMessage(wasFavorite
                                ? R.string.msg_fav_del_fail
                                : R.string.msg_fav_add_fail);
                        AppLog.error("Favorites adding/removing failed: %d", detailedItem.getFavoriteId());
                    }
                    afterFavoriteChange();
                    // This runs after both success and failure; on failure the item is unchanged,
                    // so it puts back the state that was flipped below before the reply.
                    view.setFavoriteState(detailedItem.hasFavorites(), true);
                }
            });
            // Runs as soon as the request is queued, before any reply, so the button flips at
            // once; the callback above later sets the state from the item.
            view.setFavoriteState(!wasFavorite, false);
        }
    }

    private void afterFavoriteChange() {

    }

    @Override
    protected void onError(com.octo.android.robospice.persistence.exception.SpiceException error) {
        if (error instanceof com.octo.android.robospice.exception.NoNetworkException ||
                error.getCause() instanceof SocketTimeoutException) {
            view.showMessage(R.string.msg_offline);
        } else {
            view.showMessage(R.string.msg_no_results);
            // The log uses currentItem because detailedItem may not be set yet.
            AppLog.error("Detail Not Found: %s, %d (message: %s)",
                    currentItem.getCtype(),
                    currentItem.getId(),
                    error.getMessage()
            );
        }
        // Runs for both kinds of failure.
        view.showDescription(null, true);
    }

    protected void showDetail(KGApiDetailedItem item) {
        if (item != null) {
            detailedItem = item;
            // An age restriction of 16 gives the subtitle "16+"; without one the subtitle is null.
            view.setTitleAndSubtitle(StringUtils.capitalizeFirst(item.getTitle()),
                    (item.getAgeRestriction() != null) ? String.format("%d+", item.getAgeRestriction()) : null
            );
            // Replaces the single preview image from loadItem with the poster plus gallery images.
            view.setImages(collectImageUrls(item));
            if (item instanceof KGApiMovie) {
                view.setTrailer(((KGApiMovie) item).getTrailer());
            }
            view.showItem(item);

            AppLog.trackActionWithValue("Detail viewed", item.getUrl());
        }
    }

    @Override
    public void share(SocialAdapter.Provider provider) {
        // The share text is the capitalized title and the item URL on two lines.
        String shareText = String.format("%s\n%s", StringUtils.capitalizeFirst(detailedItem.getTitle()), detailedItem.getUrl());
        // A provider with a package name targets that app; otherwise the view gets null as the
        // package.
        if (provider != null && !TextUtils.isEmpty(provider.getPackageName())) {
            view.shareText(provider.getPackageName(), shareText);
        } else {
            view.shareText(null, shareText);
        }
        AppLog.trackShare(
                detailedItem.getUrl(),
                (provider == null) ? "not set" : provider.getTitle()
        );
    }

    @Override
    public void openSourceUrl() {
        // The URL is passed to copyLink; openSourceUrlExternal is the method that opens it in a
        // browser.
        view.copyLink(detailedItem.getUrl());
    }

    @Override
    public void openSourceUrlExternal() {
        view.openInBrowser(detailedItem.getUrl());
    }

    @Override
    public void addToCalendar() {
        // Only events can be added to the calendar; for other items nothing happens.
        if (detailedItem instanceof KGApiEvent) {
            List<KGDateRange> ranges = ((KGApiEvent) detailedItem).getDateRangesAfterNearest(true);
            if (!ranges.isEmpty()) {
                // A single range skips the chooser, several are offered to the user, and none does
                // nothing.
                if (ranges.size() == 1) {
                    selectDateRange(ranges.get(0));
                } else {
                    view.showDateChooser(ranges);
                }
            }
        }

    }

    /**
     * открыть добавление в календарь
     *
     * @param range период выбранной даты
     */
    @Override
    public void selectDateRange(KGDateRange range) {
        // Start and end come from the chosen range, while the title, place summary and URL come
        // from the stored detailed item.
        view.addCalendarEvent(range.getStartDate(), range.getEndDate(),
                StringUtils.capitalizeFirst(detailedItem.getTitle()),
                detailedItem.getPlaceSummary(),
                detailedItem.getUrl()
        );

    }

    @Override
    public void showPlace() {
        KGApiPlace place = null;
        // A place item is opened as a route to itself, other items open their linked place without
        // a route, and items without a place do nothing.
        boolean asRoute = detailedItem instanceof KGApiPlace;
        if (asRoute) {  //this place
            place = ((KGApiPlace) detailedItem);
        } else if (detailedItem.getPlace() != null) {

            place = detailedItem.getPlace();
        }
        if (place != null) {
            view.openMap(place, asRoute);
        }
    }



    @Override
    public boolean isFavorite() {
        // Returns false while no detail has been loaded.
        return (detailedItem != null && detailedItem.hasFavorites());
    }

    @Override
    public String getCtype() {
        // Reads the list item, so it answers before the detail arrives.
        return currentItem.getCtype();
    }

    private List<String> collectImageUrls(KGApiDetailedItem item) { // extract photos
        List<String> images = new ArrayList<>();
        // Images without sizes are left out.
        if (item.getPosterOrImage() != null && item.getPosterOrImage().getThumbnails() != null) {
            // The poster comes first in the list.
            images.add(item.getPosterOrImage().getThumbnails().getMedium());
        }
        if (item.getImages() != null) {
            // At most 9 gallery images are taken, so with a poster the list holds up to 10 URLs;
            // 12 gallery images give subList(0, 9).
            for (KGApiImage photo :
                    item.getImages().subList(0, Math.min(item.getImages().size(), 9))) {
                if (photo.getThumbnails() != null)
                    images.add(photo.getThumbnails().getMedium());
            }
        }
        return images;
    }
}
