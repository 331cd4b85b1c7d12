/*
 * Passes clicks on the advert view to AdvertWebView.onCloseClick, together with the activity and
 * both views captured when the listener was made. This way the close handler removes the same
 * views that setup configured.
 */
package com.oblevio.android.advert;

import android.view.View;
import android.webkit.WebView;

import com.oblevio.android.oblevio.activity.BaseActivity;

final class CloseClickListener implements View.OnClickListener {

    private final BaseActivity activity;
    private final WebView webView;
    private final View advertView;

    public static View.OnClickListener create(BaseActivity activity, WebView webView, View advertView) {
        return new CloseClickListener(activity, webView, advertView);
    }

    private CloseClickListener(BaseActivity activity, WebView webView, View advertView) {
        this.activity = activity;
        this.webView = webView;
        this.advertView = advertView;
    }

    @Override
    public void onClick(View v) {
        AdvertWebView.onCloseClick(activity, webView, advertView, v);
    }
}
