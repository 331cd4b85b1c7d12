/*
 * Static helpers shared across screens. They compare dotted version strings, check that Play
 * Services are available, and build share, market and calendar intents. They also convert colors
 * and dp values. onCitySelected ties several parts together. It saves the chosen city, announces
 * the change and drops cached event and place pages. It then restarts push registration so the
 * backend gets the new city, and updates the profile of a logged-in user.
 */
package com.oblevio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.request.UserProfileRequest;
import com.oblevio.android.gcm.KGGcmRegistrationIntentService;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.oblevio.activity.BaseActivity;
import com.oblevio.android.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppUtils {

    /**
     * Compares part by part and returns -1, 0 or 1. "1.2.10" vs "1.2.9" stops at index 2 and
     * compares 10 with 9, returning 1. If one string is a prefix of the other, the one with more
     * parts is greater, so "1.2" vs "1.2.0" returns -1. A part that is not an integer throws
     * NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        int i = 0;
        while (i < arr1.length && i < arr2.length && arr1[i].equals(arr2[i])) {
            i++;
        }
        if (i < arr1.length && i < arr2.length) {
            int diff = Integer.valueOf(arr1[i]).compareTo(Integer.valueOf(arr2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(arr1.length - arr2.length);
        }
    }

    /**
     * Returns true only when Play Services report SUCCESS. Otherwise it returns false, and for
     * errors the user can resolve it also shows the library's error dialog on the given activity.
     */
    public static boolean checkPlayServices(Activity activity) {
        boolean result = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {
            result = false;
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(activity, resultCode, 9000).show();
            } else {
                AppLog.debug("Google Play Services are not supported");
            }
        }

        return result;
    }

    /**
     * @return device manufacturer and model, or only the model if it already starts with the manufacturer
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // startsWith is case-sensitive, so a model that begins with the manufacturer in different
        // letter case still gets the manufacturer prepended.
        if (model.startsWith(manufacturer)) {
            return model;
        }

        return manufacturer + " " + model;
    }

    /**
     * Builds a chooser that leaves out this app's own package. If no activity matches, the
     * original intent is returned unchanged. If only this app matches, null is returned, so
     * callers must handle both results.
     */
    public static Intent createShareChooser(Context context, Intent shareIntent, String title) {
        List<Intent> shareIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
        if (!resolveInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.oblevio.android")) {
                    Intent intent = (Intent) shareIntent.clone();
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    shareIntents.add(intent);
                }
            }

            if (shareIntents.isEmpty()) {
                shareIntent = null;
            } else {
                // Create an "intent chooser" which will have the
                // first in list as the "main intent" and remainder
                // as alternate options.
                shareIntent = Intent.createChooser(shareIntents.remove(0), title);

                // Add alternate options
                Parcelable[] intentExtra = new Parcelable[shareIntents.size()];
                intentExtra = shareIntents.toArray(intentExtra);
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentExtra);
            }
        }

        return shareIntent;
    }

    public static boolean isPackageEnabled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ObleVioApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {}

        // Returns false both when the package is not installed (the lookup exception is swallowed)
        // and when it is installed but disabled.
        return packageInfo != null && packageInfo.applicationInfo.enabled;
    }

    /**
     * Pins the intent to the package only when it is installed and enabled; otherwise the intent
     * is returned as is, so the system can pick any handler.
     */
    public static Intent setPackageIfInstalled(Intent intent, String packageName) {
        return isPackageEnabled(packageName) ? intent.setPackage(packageName) : intent;
    }

    public static Intent createMarketIntent() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + ObleVioApp.getContext().getPackageName()));

        return marketIntent;
    }

    /**
     * Converts each Date into milliseconds for the calendar extras; the inserted event is only
     * proposed to the user's calendar app, not written directly.
     */
    public static Intent createCalendarIntent(Date begin, Date end, String title, String location, String description) {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTime(begin);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(end);
        return new Intent(Intent.ACTION_INSERT)
                .setData(Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginCalendar.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCalendar.getTimeInMillis())
                .putExtra(Events.TITLE, title)
                .putExtra(Events.DESCRIPTION, description)
                .putExtra(Events.EVENT_LOCATION, location);
    }

    public static void onCitySelected(BaseActivity context, KGApiCity city) {
        // Saving must come first: the registration service and any listener of the broadcast read
        // the city from preferences.
        AppPrefs.getInstance().saveCity(city.getSlug(), city.getTitle(), city.getTimezone(), city.getCoords().getLat(), city.getCoords().getLon());
        AppBroadcasts.sendCityChanged();

        // Event and place pages depend on the city, so their cached copies are cleared before
        // anything reloads them.
        context.getApiClient().clearCache(PagedResponse.PageCategoryPage.class, "pages/events");
        context.getApiClient().clearCache(PagedResponse.PageCategoryPage.class, "pages/places");

        // Re-registers for push so the backend receives the new city in the registration's
        // location field.
        context.startService(KGGcmRegistrationIntentService.newIntent(context));

        // Guests keep the city only locally; a logged-in user's profile location is also updated,
        // and the result is ignored.
        if (ApiSession.isLoggedIn()) {
            UserProfileRequest request = new UserProfileRequest();
            request.setRequestType(ApiRequest.HttpMethod.POST);
            request.setLocation(city.getSlug());
            context.getApiClient().execute(request, null);
        }
    }

    public static String colorToHex(int colorRes) {
        // Masks off the alpha byte and pads to six digits, so 0xFF0000FF gives "0000ff".
        return String.format("%06x", ObleVioApp.getContext().getResources().getColor(colorRes) & 0x00ffffff);
    }

    public static boolean isVkFeedEnabled() {
        return ObleVioApp.getContext().getResources().getBoolean(R.bool.vk_feed_enabled);
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5
     * = 5.0, so 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
