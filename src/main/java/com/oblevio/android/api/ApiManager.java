package com.oblevio.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApiManager extends com.octo.android.robospice.SpiceManager {

    public ApiManager(final Context context) {
        super(KGApiService.class);
        roboguice.util.temp.Ln.getConfig().setLoggingLevel(6);
    }

    @Override
    public void start(final Context context) {
        // A running instance is stopped before it starts again, so repeated calls never leave two
        // active.
        stop();
        super.start(context);
    }

    public void stop() {
        if (isStarted()) {
            shouldStop();
        }
    }

    /**
     * Also true while a connection is still being made, so a request can still fail right after
     * this check.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnectedOrConnecting();
    }
}
