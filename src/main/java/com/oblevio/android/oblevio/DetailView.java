/*
 * Contract between a detail screen and its presenter. The view takes display calls for the title,
 * images, trailer, item, description, favorite state, messages and progress, and it passes content
 * on to sharing, the clipboard, the browser, the map and the calendar. The nested Presenter loads
 * the item and turns the user's choices into those calls.
 */
package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.api.model.json.item.KGApiDetailedItem;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.social.SocialAdapter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Contract for a detail screen; the nested Presenter loads the item and receives the menu, button
 * and date choices the view forwards.
 */
public interface DetailView
{
    // Actions

    void setTitleAndSubtitle(String title, String subtitle);
    void setImages(Collection<String> imageUrls);
    void setTrailer(String trailerUrl);

    void showItem(KGApiDetailedItem item);
    void showDescription(String htmlText, boolean animate);
    /**
     * Two flags: the favorite state and whether the control accepts taps.
     */
    void setFavoriteState(boolean isFavorite, boolean isEnabled);
    void showMessage(int message);
    void showLoginRequest();
    void showProgress();

    void shareText(String targetPackage, String text);
    void copyLink(String url);
    void openInBrowser(String url);
    void openMap(KGApiPlace place, boolean navigate);

    // Methods

    void showDateChooser(List<KGDateRange> ranges);
    void addCalendarEvent(Date start, Date end, String summary, String location, String description);

    // Accessors

    ApiManager getApiClient();

    // Implementation

    interface Presenter
    {
        /**
         * Takes the item as a Serializable, plus a flag for whether it came from a push.
         */
        boolean loadItem(Serializable item, boolean isFromPush);

        void toggleFavorite();
        void share(SocialAdapter.Provider provider);
        void openSourceUrl();
        void openSourceUrlExternal();
        void addToCalendar();
        void showPlace();

        String getCtype();
        boolean isFavorite();

        /**
         * Receives the range the user picked from the list passed to showDateChooser.
         */
        void selectDateRange(KGDateRange range);
    }
}
