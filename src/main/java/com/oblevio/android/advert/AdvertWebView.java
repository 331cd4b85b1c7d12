/*
 * Shows one advert in a full-screen web view over the activity and takes it down again. setup must
 * run first: it hides both views and installs the web client. loadAdvert then asks the server for
 * banners, at most once every five minutes, and loads the first one into the web view, which shows
 * itself when the page finishes. The banner id is kept in the web view's tag. A tap on an https
 * link opens the link in the browser, reports the click and removes the advert. The advert view's
 * close listener removes the advert the same way.
 */
package com.oblevio.android.advert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.iid.InstanceID;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.model.json.KGApiAdvert;
import com.oblevio.android.api.request.BannerClickRequest;
import com.oblevio.android.api.request.BannerListRequest;
import com.oblevio.android.oblevio.activity.BaseActivity;
import com.oblevio.android.prefs.AppPrefs;

public final class AdvertWebView {

    public static void setup(final BaseActivity activity, final WebView webView, final View advertView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVisibility(View.GONE);

        // Only https URLs are sent out of the web view. For any other URL the method returns
        // false, so the web view loads that URL itself.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                if (url.startsWith("https://")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // The tag is the advert id set by loadAdvert. When no advert was loaded it is
                    // null, and sendClickStat then sends nothing.
                    sendClickStat(activity.getApiClient(), (Long) webView.getTag());
                    hideAdvert(activity, webView, advertView);
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, including HTML loaded with
                // loadDataWithBaseURL, so the advert appears only once its content has loaded.
                showAdvert(activity, webView, advertView);
            }
        });

        advertView.setVisibility(View.GONE);
        advertView.setOnClickListener(CloseClickListener.create(activity, webView, advertView));
    }

    /**
     * Closing removes the advert without reporting a click; the clicked view is not used.
     */
    static void onCloseClick(BaseActivity activity, WebView webView, View advertView, View view) {
        hideAdvert(activity, webView, advertView);
    }

    private static void showAdvert(Activity activity, WebView webView, View advertView) {
        webView.setVisibility(View.VISIBLE);
        advertView.setVisibility(View.VISIBLE);
        // Full-screen mode hides the status bar while the advert covers the screen; hideAdvert
        // clears the same flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Both views must still be attached. They are removed from their parents rather than hidden,
     * so showAdvert cannot bring a closed advert back.
     */
    private static void hideAdvert(Activity activity, WebView webView, View advertView) {
        ((ViewGroup) webView.getParent()).removeView(webView);
        ((ViewGroup) advertView.getParent()).removeView(advertView);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private static void sendClickStat(ApiManager apiManager, Long tag) {
        if (tag != null) {
            // No listener is passed, so the outcome of the click report is ignored.
            apiManager.execute(new BannerClickRequest(tag), null);
        }
    }

    public static void loadAdvert(ApiManager apiClient, final WebView webView) {
        // Adverts are requested at most once every five minutes
        if (System.currentTimeMillis() - AppPrefs.getInstance().getAdTimestamp() < DateUtils.MINUTE_IN_MILLIS * 5) return;
        // The time is stored before the request is sent, so a failed or empty reply still blocks
        // new requests. For example, a second call 240000 ms later is under the 300000 ms limit
        // and returns at once.
        AppPrefs.getInstance().setAdTimestamp(System.currentTimeMillis());

        String deviceId = InstanceID.getInstance(webView.getContext()).getId();
        String city = AppPrefs.getInstance().getCity();

        apiClient.execute(new BannerListRequest(deviceId, city), new ApiCallback<KGApiAdvert.List>() {
            @Override
            protected void onSuccess(KGApiAdvert.List list) {
                super.onSuccess(list);
                // An empty list leaves both views hidden and no tag set.
                if (list.isEmpty()) return;

                KGApiAdvert advert = list.get(0);
                // The blacklist holds ids as strings, so the id is turned into text by
                // concatenation before the lookup.
                if (AppPrefs.getInstance().getAdIdsBlacklist().contains("" + advert.getId())) return;

                // A URL takes precedence over inline HTML. If both are empty, nothing loads,
                // onPageFinished never fires, and the advert stays hidden.
                if (advert.getUrl() != null && !advert.getUrl().isEmpty()) {
                    webView.loadUrl(advert.getUrl());
                } else if (advert.getHtml() != null && !advert.getHtml().isEmpty()) {
                    webView.loadDataWithBaseURL(null, advert.getHtml(), "text/html", "UTF-8", null);
                }

                // The id is stored even when nothing was loaded; sendClickStat reads it when a
                // link is tapped.
                webView.setTag(advert.getId());
            }
        });
    }
}
