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
 * Contract for a detail screen; the nested DetailPresenter receives the clicks and date selection
 * the view forwards.
 */
public interface DetailView
{
    // Actions

    void setTitleText(String title, String footer);
    void setSubtitleText(String start, String end);

    void showItem(KGApiDetailedItem item);
    void showPlace(KGApiPlace place, boolean showMap);
    void showDates(Date start, Date end, String ctype, String recurrence, String recurrence_until);
    void setButtonsState(boolean like, boolean repost);
    void showMessage(int message);

    void showLink(String link);
    void showPhone(String phone);
    void showAddress(String address);
    void showTags(Collection<String> tags);
    void showTextState(String link, boolean hasShown);
    void showProgress();
    void hideContent();

    // Methods

    void showDateRanges(List<KGDateRange> ranges);

    // Accessors

    ApiManager getApi();

    // Implementation

    interface DetailPresenter
    {
        void onProviderClick(SocialAdapter.Provider provider);

        void onFavoriteClick();
        void onShareClick();
        void onCalendarClick();
        void onMapClick();
        void onCallClick();

        String getCtype();
        boolean checkFlag(Serializable id, boolean isLiked);
        boolean isFavorite();

        void onDateSelected(KGDateRange range);
    }
}
