/*
 * Application subclass whose onCreate keeps the application context and an analytics tracker in
 * static fields, so the static getters can return them. It also sets up process-wide HTTP and
 * image loading.
 */
package com.oblevio.android.oblevio;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.oblevio.android.AppLog;
import com.oblevio.android.util.ImageLoader;

public class ObleVioApp extends Application {

    private static Context appContext;
    private static Tracker tracker;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return appContext;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        appContext = getApplicationContext();
        // Turns off HTTP keep-alive for the platform's URL connections in the whole process.
        System.setProperty("http.keepAlive", "false");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoader.createImageLoaderConfig(appContext));

        tracker = AppLog.createTracker(this);
    }
}
