/*
 * Screen contract for starting and stopping sync, showing refresh state and reaching the API.
 */
package com.oblevio.android.oblevio;

import com.oblevio.android.api.ApiManager;

public interface SyncView {

    // Actions

    void startSync();
    void stopSync();
    void setRefreshing(boolean refreshing);

    // Accessors

    ApiManager getApi();
}
