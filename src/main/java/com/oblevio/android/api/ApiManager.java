/*
 * Wraps the RoboSpice request manager bound to KGApiService. It adds a start that can be repeated,
 * a guarded stop, and thin aliases for the manager's cache and cancel operations. It also offers a
 * static connectivity check that logging, the network receiver and others use.
 */
package com.oblevio.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class ApiManager extends com.octo.android.robospice.SpiceManager {

    public ApiManager(final Context context) {
        super(KGApiService.class);
        // The shared RoboGuice logger is set to error level, which quiets RoboSpice's own logging
        // for the whole process.
        roboguice.util.temp.Ln.getConfig().setLoggingLevel(Log.ERROR);
    }

    @Override
    public void start(final Context context) {
        // Any earlier binding is stopped first, so start can be called again on a manager that is
        // already started.
        stop();
        super.start(context);
    }

    public void stop() {
        // shouldStop runs only on a started manager; otherwise stop does nothing.
        if (isStarted()) {
            shouldStop();
        }
    }

    /**
     * Answers from the cache while the data stored under cacheKey is younger than maxAgeMs, else
     * loads it from the network and stores it there.
     */
    public <T> void executeCached(SpiceRequest<T> request, String cacheKey, long maxAgeMs, RequestListener<T> listener) {
        execute(request, cacheKey, maxAgeMs, listener);
    }

    public <T> void saveToCache(String cacheKey, T data) {
        putInCache(cacheKey, data);
    }

    public void clearCache(Class<?> dataClass, String cacheKey) {
        // Removes only the entry stored for that data class under cacheKey.
        removeDataFromCache(dataClass, cacheKey);
    }

    public void cancelAll() {
        cancelAllRequests();
    }

    public static Boolean isNetworkAvailable(Context context) {
        // Querying the active network requires the network-state permission. With no active
        // network the result is false, and a network that is still connecting counts as available.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnectedOrConnecting();
    }
}
