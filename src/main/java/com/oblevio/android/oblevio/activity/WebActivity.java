/*
 * In-app browser screen that loads a URL passed in the launching intent, optionally with a title
 * and a script run after each page load. Its WebViewClient keeps ordinary navigation inside the
 * view, sends mailto links to an email app, and sends advertiser links to an external chooser.
 * Downloads are also handed to a chooser. Back and the toolbar's up button step back through the
 * page history before closing the screen.
 */
package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.http.GenericUrl;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.util.AppUtils;

public class WebActivity extends AppCompatActivity {

    private String pageUrl;
    private String pageTitle;
    private String jsCode;
    private boolean mobileMode = false;

    private WebView webView;

    /**
     * onCreate reads these keys back. A null title or script is allowed: it leaves the title
     * unchanged and JavaScript off.
     */
    public static Intent createIntent(Context context, String url, String pageTitle, String jsCode, boolean isMobile) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("param_url", url);
        intent.putExtra("param_title", pageTitle);
        intent.putExtra("param_js", jsCode);
        intent.putExtra("param_mobile", isMobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_web);

        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read arguments
        if (getIntent() != null) {
            pageUrl = getIntent().getStringExtra("param_url");
            pageTitle = getIntent().getStringExtra("param_title");
            jsCode = getIntent().getStringExtra("param_js");
            mobileMode = getIntent().getBooleanExtra("param_mobile", false);
        }

        if (pageTitle != null) {
            setTitle(pageTitle);
        }

        // Configure WebView
        webView = (WebView)findViewById(R.id.web_view);
        // JavaScript is on only when a script is passed to run on the pages; the user agent is set
        // to match the app's API requests.
        webView.getSettings().setJavaScriptEnabled(jsCode != null);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setUserAgentString(ApiRequest.USER_AGENT);
        // The webViewClient field is initialized with the instance, before onCreate runs, so it is
        // not null here.
        webView.setWebViewClient(webViewClient);
        // Any download the page starts goes to openExternal instead of the WebView.
        webView.setDownloadListener(this::openExternal);
    }

    private void openExternal(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Offers the download URL to apps that can view it, with the URL itself as the chooser
        // title. A null chooser starts nothing.
        Intent chooser = AppUtils.createShareChooser(
                this.getApplicationContext(),
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                url);
        if (chooser != null)
            startActivity(chooser);
    }

    @Override
    protected void onDestroy() {
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pageUrl != null) {
            // Because the load is in onStart, the view returns to the starting URL each time the
            // screen becomes visible. GenericUrl parses and rebuilds the URL before it is loaded.
            webView.loadUrl(new GenericUrl(pageUrl).build());
        }
        AppLog.trackScreen("Web View Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle Toolbar's back button press
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same logic as onBackPressed, so both back paths walk the page history first.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Handle mailto links with email client
            if (url.startsWith("mailto:")) {
                // Only the first "mailto:" is removed, so "mailto:a@b" becomes the single
                // recipient "a@b".
                String bareAddress = url.replaceFirst("mailto:", "");
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the send intent to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{bareAddress});
                startActivity(emailIntent);
            } else if (url.contains("/advertiser/")) {
                Intent externalIntent = AppUtils.createShareChooser(
                        WebActivity.this.getApplicationContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                        getString(R.string.menu_action_open_browser));
                if (externalIntent != null)
                    startActivity(externalIntent);
            } else {
                // Since true is returned below, the WebView does not load the URL on its own, so
                // ordinary links must be loaded explicitly here.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script is passed to loadUrl after every finished page, including pages reached
            // by following links.
            if (jsCode != null) {
                view.loadUrl(jsCode);
            }
        }
    };
}
