package com.oblevio.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApiManager extends com.b.a.a.c_2 {

    public ApiManager(final Context context) {
        super(KGApiService.class);
        a.a.a.a_2.yn().dL(6);
    }

    @Override
    public void ap(final Context context) {
        // A running instance is stopped before it starts again, so repeated calls never leave two
        // active.
        stop();
        super.ap(context);
    }

    public void stop() {
        if (isStarted()) {
            wy();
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
