/*
 * Launch entry point that either handles a VIEW deep link or shows the splash and decides how to
 * open the main screen. The splash path checks the API version, fetches the social account list
 * for a logged-in session, and then starts MainActivity. Deep links go to an external browser, a
 * detail screen, search results or a web page, with the last three chosen through the API's URL
 * resolver. The open methods start another activity and finish this one, so the splash does not
 * remain in the back stack. onCreate also updates install and launch statistics in AppPrefs.
 */
package com.oblevio.android.oblevio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.callback.SocialProfilesCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiResolvedObjectInfo;
import com.oblevio.android.api.model.json.KGApiVersionInfo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.request.PromoRequest;
import com.oblevio.android.api.request.ResolveUrlRequest;
import com.oblevio.android.api.request.SocialAccountRequests;
import com.oblevio.android.api.request.VersionInfoRequest;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;

import java.util.Date;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch intent goes through the same routing as intents delivered later, so a deep
        // link at launch and one sent to a running instance are handled alike.
        onNewIntent(getIntent());

        // The first run records the install instead of counting a launch.
        if (AppPrefs.getInstance().isFirstRun()) {
            AppPrefs.getInstance().setFirstRun(false);
            AppPrefs.getInstance().setInstallDate(new Date().getTime());
            AppLog.trackAppInstall();
        } else if(savedInstanceState == null && AppPrefs.getInstance().getLaunchCount() < Integer.MAX_VALUE){
            AppPrefs.getInstance().setLaunchCount(AppPrefs.getInstance().getLaunchCount() + 1);
        }

        // A stored 0 is treated as unset and replaced with the current time; the same holds for
        // the last rate date below.
        if (AppPrefs.getInstance().getInstallDate() == 0) {
            AppPrefs.getInstance().setInstallDate(new Date().getTime());
        }

        if (AppPrefs.getInstance().getLastRateDate() == 0) {
            AppPrefs.getInstance().setLastRateDate(new Date().getTime());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent, or any action other than VIEW, shows the splash; calling equalsIgnoreCase
        // on the constant tolerates a null action.
        final String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            handleUri(intent.getData());
        } else {
            showSplash();
        }
    }

    private void checkApiVersion() {
        final VersionInfoRequest request = new VersionInfoRequest();
        getApiClient().execute(request, new ErrorMappingCallback<KGApiVersionInfo>(){
            @Override
            public void onResult(final KGApiVersionInfo versionInfo, KGApiError error) {

                if (error == null) {
                    if (versionInfo.getVersion() != null) {
                        // Check if API version is newer than the app version
                        int cmp = AppUtils.compareVersions("1.3", versionInfo.getVersion().getNumber());
                        if (cmp < 0) {
                            openMainWithoutSplash();
                            return;
                        }
                        loadConfig();
                        return;
                    } else {
                        AppLog.debug("Got null API version info");
                    }
                } else {
                    AppLog.error("Failed to load API version info (%d): %s", error.getCode(), error.getMessage());
                }

                // A null version or a request error still opens main, so startup continues without
                // version info.
                openMain();
            }
        });
    }

    private void loadConfig() {
        // Only a logged-in session fetches the social account list, and main is then opened from
        // the callback's onFinish rather than here.
        if (ApiSession.isLoggedIn()) {
            final SocialAccountRequests.SocialAccountListRequest request = new SocialAccountRequests.SocialAccountListRequest();
            getApiClient().execute(request, new SocialProfilesCallback() {
                @Override
                public void onFinish() {
                    openMain();
                }
            });
        } else {
            openMain();
        }
    }

    private void openMain() {
        startActivity(MainActivity.createIntent(this));
        finish();
    }

    private void openMainWithoutSplash() {
        startActivity(MainActivity.createIntentWithOption(this, false));
        finish();
    }

    private void openSearch(String ctype, String pageName, String location, HashMap<String,String> filters) {
        startActivity(SearchActivity.createIntent(this, ctype, pageName, location, filters));
        finish();
    }

    private void openDetail(long id, String ctype) {
        startActivity(DetailActivity.newIntent(this, new KGApiFeedItem(id,ctype)));
        finish();
    }

    private void openWeb(String url) {
        startActivity(WebActivity.createIntent(this, url, null, null, true));
        finish();
    }

    private void openAccountBrowser(Uri uri) {
        Intent browserIntent = AppUtils.createShareChooser(
                this,
                new Intent(Intent.ACTION_VIEW, uri),
                getString(R.string.menu_action_open_browser));
        if (browserIntent != null)
            startActivity(browserIntent);
        finish();
    }

    private void showSplash() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop, hence the version check.
            getWindow().setStatusBarColor(Color.parseColor("#f74145"));
        }

        setContentView(R.layout.splash);

        // The version check is asynchronous; its callback, not this method, leaves the splash.
        checkApiVersion();

        // Gather promo data, cached for one day
        PromoRequest promoRequest = new PromoRequest();
        // The promo response is cached under its alias, and no callback is needed.
        getApiClient().executeCached(promoRequest, promoRequest.getAlias(), DateUtils.DAY_IN_MILLIS, null);

    }

    private void handleUri(Uri uri) {
        try {
            if (uri != null) {
                // Custom "oblevio" links are rebuilt as http URLs with the same host, path and
                // query, so both forms resolve the same way.
                if (uri.getScheme().equalsIgnoreCase("oblevio")) {
                    uri = new Uri.Builder().authority(uri.getAuthority()).scheme("http").path(uri.getPath()).query(uri.getQuery()).build();
                }
                // Matching "http" anywhere in the lowercased scheme accepts both http and https,
                // including links just rebuilt from the custom scheme.
                if (uri.getScheme().toLowerCase().contains("http")) {
                    // Account pages go to an external browser and one fixed home URL just shows
                    // the splash. Every other http link is resolved through the API.
                    if (uri.getPath().startsWith("/account/")) {
                        openAccountBrowser(uri);
                    } else if (uri.toString().equals("http://events-home.example")) {
                        showSplash();
                    } else {
                        resolveUrl(uri);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, such as from a missing scheme or path, is logged and falls through to
            // openMain, as do a null URI and non-http schemes.
            AppLog.debug("Failed to perform deep linking VIEW action: %s", e.getMessage());
        }
        openMain();
    }

    private void resolveUrl(final Uri uri) {
        final String url = uri.toString();
        // The resolver gets a lowercased URL, while the web fallback below keeps the original
        // case.
        final ResolveUrlRequest request = new ResolveUrlRequest(url.toLowerCase());
        getApiClient().execute(request, new ErrorMappingCallback<KGApiResolvedObjectInfo>(){
            @Override
            public void onResult(KGApiResolvedObjectInfo resolvedInfo, KGApiError error) {
                if (error == null) {
                    // A positive id names a single item for the detail screen. Zero or less opens
                    // search with the resolved ctype, page name, location and filters.
                    if (resolvedInfo.getId() > 0) {
                        openDetail(resolvedInfo.getId(), resolvedInfo.getCtype());
                    } else {
                        openSearch(resolvedInfo.getCtype(), resolvedInfo.getPageName(), resolvedInfo.getLocation(), resolvedInfo.getOtherFilters());
                    }
                } else {
                    AppLog.debug("Failed to resolve URL with API: %s (%d:%s)", url, error.getCode(), error.getMessage());
                    // Try loading URL in WebView...
                    openWeb(url);
                }
            }
        });
    }

}
