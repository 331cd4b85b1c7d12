package com.oblevio.android.util;

import com.oblevio.android.prefs.AppPrefs;

/**
 * When to show a promo card: not one the user has followed, not for an app that is installed, and
 * not sooner than its period ("day", "week" or "month") after the last promo shown.
 */
public final class PromoHelper {

    private PromoHelper() {
    }

    public static boolean shouldShowPromo(Long id, String androidAppId, String period) {
        AppPrefs prefs = AppPrefs.getInstance();
        // Ids are compared as strings; a null id becomes "null".
        if (prefs.getPromoNotShown().contains("" + id) || AppUtils.isPackageEnabled(androidAppId)) {
            return false;
        }
        // Measured from the last promo of any kind, not from this one.
        return System.currentTimeMillis() - prefs.getLastPromoDate() >= periodMillis(period);
    }

    private static long periodMillis(String period) {
        if ("month".equals(period)) {
            // A month counts as 30 days. An unknown or null period counts as a day.
            return 30 * android.text.format.DateUtils.DAY_IN_MILLIS;
        } else if ("week".equals(period)) {
            return android.text.format.DateUtils.WEEK_IN_MILLIS;
        }
        return android.text.format.DateUtils.DAY_IN_MILLIS;
    }
}
