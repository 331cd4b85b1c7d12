/*
 * Models a promotion parsed from JSON, with its title, action title, period, app, thumbnails, and
 * app id and url. The nested AppParam reads only the android key, and the Android getters reach
 * through it to that value.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class KGApiPromo extends KGApiObject {

    @Key private String target;
    @Key private String title;
    @Key private String url;
    @Key private String period;
    @Key private String app;
    @Key private Thumbnails image;
    @Key("app_id") private AppParam appId;
    @Key("app_url") private AppParam appUrl;
    @Key("action_title") private String actionTitle;


    public String getApp() {
        return app;
    }

    public String getPeriod() {
        return period;
    }

    public Thumbnails getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    /**
     * Dereferences appId, so this requires the app_id key to have been present in the JSON.
     */
    public String getAndroidAppId() {
        return appId.android;
    }

    public String getAndroidAppUrl() {
        return appUrl.android;
    }

    // Classes

    public static class Thumbnails implements Serializable {

        /**
         * The JSON keys are 1080 and 640, mapped to large and medium; only medium has a getter.
         */
        @Key("1080") private String large;
        @Key("640") private String medium;

        public String getMedium() {
            return medium;
        }
    }

    public static class AppParam implements Serializable {

        @Key private String android;
    }
}
