/*
 * Contract for a paged list screen. Presenters clear or append items, show or hide the load-more
 * footer, switch between the progress, content and empty states, and reach the API.
 */
package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;

import java.util.List;

public interface PagedListView {

    // Actions

    void clearItems();

    void appendItems(List items, String title, int count);

    void setHasMore(boolean hasMore);

    void updateFavorite(int position, Long favoriteId, int count);

    void showContent();

    void showProgress();

    void showEmptyState();

    void showMessage(int message);

    void notifyItemsChanged();

    // Accessors

    ApiManager getApi();
}
