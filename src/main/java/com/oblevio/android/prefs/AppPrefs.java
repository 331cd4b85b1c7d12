/*
 * Each accessor reads or writes keys of the app_prefs SharedPreferences file through one shared
 * instance. Every getter supplies a default for a key that is not yet stored. Setters use apply(),
 * so the next read sees the new value at once while the disk write happens later. The city
 * defaults together describe one city, so a fresh install reads a consistent slug, title, zone and
 * coordinates. The remaining keys hold login and user data, launch and rating counters, UI flags,
 * promo state and ad state.
 */
package com.oblevio.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblevio.android.oblevio.ObleVioApp;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * The app's settings store over SharedPreferences. Until a city is chosen the app works with
 * Moscow, the first city of the guide.
 */
public class AppPrefs {

    /**
     * The five city defaults describe one city together, so the getters return a matching slug,
     * title, zone and coordinates before saveCity runs.
     */
    private static final String DEFAULT_CITY = "msk";
    private static final String DEFAULT_CITY_TITLE = "Moscow";
    private static final String DEFAULT_TIMEZONE = "Europe/Moscow";
    private static final float DEFAULT_LAT = 55.755f;
    private static final float DEFAULT_LON = 37.617f;

    /**
     * Created with the class. It has no instance fields, because prefs() fetches the store on each
     * use.
     */
    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * Read from the application on each call, so the store always belongs to the running app.
     */
    private SharedPreferences prefs() {
        return ObleVioApp.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    // City

    public String getCity() {
        return prefs().getString("city", DEFAULT_CITY);
    }

    public String getCityTitle() {
        return prefs().getString("city_title", DEFAULT_CITY_TITLE);
    }

    public TimeZone getCityTimeZone() {
        // An id that TimeZone does not know yields GMT, not an error.
        return TimeZone.getTimeZone(prefs().getString("city_timezone", DEFAULT_TIMEZONE));
    }

    public double getLatitude() {
        // Stored as a float and widened to double, so about seven significant digits survive;
        // 55.755 comes back as roughly 55.755001.
        return prefs().getFloat("city_lat", DEFAULT_LAT);
    }

    public double getLongitude() {
        return prefs().getFloat("city_lon", DEFAULT_LON);
    }

    public void saveCity(String slug, String title, String timezone, float lat, float lon) {
        // One editor applies all five keys together, so readers never see a slug paired with
        // another city's coordinates.
        prefs().edit().putString("city", slug).putString("city_title", title).putString("city_timezone", timezone)
                .putFloat("city_lat", lat).putFloat("city_lon", lon).apply();
    }

    /**
     * The city the device was last found in, which may differ from the chosen one.
     */
    public String getActualCity() {
        // Empty, not null, until setActualCity stores a slug.
        return prefs().getString("actual_city", "");
    }

    public void setActualCity(String slug) {
        prefs().edit().putString("actual_city", slug).apply();
    }

    // Auth and user

    public String getToken() {
        // Null until setToken stores a token, and null again after clearToken.
        return prefs().getString("token", null);
    }

    public void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public void clearToken() {
        prefs().edit().remove("token").apply();
    }

    public String getUserName() {
        return prefs().getString("user_name", null);
    }

    public String getUserNickname() {
        return prefs().getString("user_nickname", null);
    }

    public void saveUser(String name, String nick, String avatar) {
        prefs().edit().putString("user_name", name).putString("user_nickname", nick).putString("user_avatar", avatar).apply();
    }

    public void clearUser() {
        prefs().edit().remove("user_name").remove("user_nickname").remove("user_avatar").apply();
    }

    /**
     * Stores the user id of the social account linked for a provider; null unlinks it.
     */
    public void saveUid(String uid, String providerName) {
        // The key is a prefix plus the provider name. SocialAdapter passes Provider.toString(), so
        // VK's uid lives under uid_VKontakte. putString with null removes the key, after which
        // getUid returns null.
        prefs().edit().putString("uid_" + providerName, uid).apply();
    }

    public String getUid(String providerName) {
        return prefs().getString("uid_" + providerName, null);
    }

    // Launch and rating

    public boolean isFirstRun() {
        // True on a fresh install, until setFirstRun(false) is stored.
        return prefs().getBoolean("first_run", true);
    }

    public void setFirstRun(boolean firstRun) {
        prefs().edit().putBoolean("first_run", firstRun).apply();
    }

    public long getInstallDate() {
        // 0 means no date has been stored yet; the other date and timestamp getters here use the
        // same default.
        return prefs().getLong("install_date", 0);
    }

    public void setInstallDate(long date) {
        prefs().edit().putLong("install_date", date).apply();
    }

    public int getLaunchCount() {
        return prefs().getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs().edit().putInt("launch_count", count).apply();
    }

    public long getLastRateDate() {
        return prefs().getLong("last_rate_date", 0);
    }

    public void setLastRateDate(long date) {
        prefs().edit().putLong("last_rate_date", date).apply();
    }

    /**
     * The answer to the rate card, as RateHelper counts it; 0 while unanswered.
     */
    public int getRateState() {
        return prefs().getInt("rate_state", 0);
    }

    public void setRateState(int state) {
        prefs().edit().putInt("rate_state", state).apply();
    }

    // UI

    public boolean isLargeImages() {
        return prefs().getBoolean("large_images", false);
    }

    public void setLargeImages(boolean large) {
        prefs().edit().putBoolean("large_images", large).apply();
    }

    /**
     * Push of the editors' choice for a user who is not logged in.
     */
    public boolean isGcmEnabled() {
        return prefs().getBoolean("gcm_enabled", true);
    }

    public void setGcmEnabled(boolean enabled) {
        prefs().edit().putBoolean("gcm_enabled", enabled).apply();
    }

    public int getFeedFilter() {
        // Position 0 until a filter is chosen.
        return prefs().getInt("feed_filter", 0);
    }

    public void setFeedFilter(int position) {
        prefs().edit().putInt("feed_filter", position).apply();
    }

    public boolean isFilterUsed() {
        return prefs().getBoolean("filter_used", false);
    }

    public void setFilterUsed(boolean used) {
        prefs().edit().putBoolean("filter_used", used).apply();
    }

    // Promo

    public long getLastPromoDate() {
        return prefs().getLong("last_promo_date", 0);
    }

    public void setLastPromoDate(long date) {
        prefs().edit().putLong("last_promo_date", date).apply();
    }

    public Set<String> getPromoNotShown() {
        // Returns a copy, so callers may change the set without changing the one SharedPreferences
        // keeps. Changes are saved through setPromoNotShown.
        return new HashSet<>(prefs().getStringSet("promo_not_shown", new HashSet<String>()));
    }

    public void setPromoNotShown(Set<String> ids) {
        prefs().edit().putStringSet("promo_not_shown", ids).apply();
    }

    // Ads

    public long getAdTimestamp() {
        return prefs().getLong("ad_timestamp", 0);
    }

    public void setAdTimestamp(long timestamp) {
        prefs().edit().putLong("ad_timestamp", timestamp).apply();
    }

    public Set<String> getAdIdsBlacklist() {
        // An empty set when nothing is stored; this class has no setter for the key.
        return prefs().getStringSet("ad_blacklist", new HashSet<String>());
    }
}
