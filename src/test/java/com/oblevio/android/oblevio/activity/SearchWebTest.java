/*
 * Robolectric tests of the search screen and the in-app web screen. search types a query into the
 * toolbar box, sends Enter and waits for a SearchResultsFragment in fragment_container; the tests
 * then page its results, tap an item and its like button. The web test builds WebActivity through
 * createIntent and drives its WebView through the shadow: the settings, a mailto link, a download
 * and the back button, then a second screen given a script.
 */
package com.oblevio.android.oblevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.oblevio.fragments.SearchResultsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchWebTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Only an ACTION_DOWN Enter is dispatched, so the screen is expected to submit on key-down.
     * The method returns once the fragment exists, before its results arrive.
     */
    private static SearchResultsFragment search(SearchActivity activity, String query) {
        EditText box = activity.findViewById(R.id.toolbar_search_view);
        box.setText(query);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aQueryListsPageByPageOpensItemsAndAsksToLogInToFavour() {
        SearchActivity activity = Host.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        SearchResultsFragment results = search(activity, "e");
        // Query "e" is expected to fill a first page of 20, and loadMore to add 5 more, 25 in all.
        Host.waitFor(() -> results.getAdapter().getItemCount() == 20);
        results.loadMore();
        Host.waitFor(() -> results.getAdapter().getItemCount() == 25);

        RecyclerView list = results.getView().findViewById(R.id.list_view);
        // Child 0 is the first row laid out; a tap on it records a DetailActivity start.
        list.getChildAt(0).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No token is stored in this test, so the like button is expected to show a dialog asking
        // to log in.
        list.getChildAt(0).findViewById(R.id.feed_like_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyQueryFindsNothing() {
        SearchActivity activity = Host.start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // A lone space is sent; the screen is expected to show its empty-state control and an
        // adapter with no items.
        SearchResultsFragment results = search(activity, " ");
        Host.waitFor(() -> results.getView().findViewById(R.id.list_empty_refresh_control).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void theWebPageLoadsWithTheAppAgentSendsMailOutAndGoesBack() {
        // The fourth argument, null here, is the script: without one JavaScript stays off, while
        // the scripted screen below gets it on.
        WebActivity activity = Host.start(WebActivity.class, WebActivity.createIntent(RuntimeEnvironment.getApplication(),
                "https://city-guide.example/about/", "About", null, true));
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals("https://city-guide.example/about/", shadowOf(web).getLastLoadedUrl());
        // The WebView sends the same user-agent string as ApiRequest.
        assertEquals(ApiRequest.USER_AGENT, web.getSettings().getUserAgentString());
        assertFalse(web.getSettings().getJavaScriptEnabled());

        // Calling the client directly acts as a tapped mailto link; the expected result is an
        // ACTION_SEND intent with the address as the first EXTRA_EMAIL entry.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:desk@city-guide.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@city-guide.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A download is handed off as an intent whose data is the file's URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://files.example/guide.pdf", "", "", "application/pdf", 1);
        assertEquals("https://files.example/guide.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        // With history in the WebView, back is expected to call goBack once and keep the screen
        // open.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        WebActivity scripted = Host.start(WebActivity.class, WebActivity.createIntent(RuntimeEnvironment.getApplication(),
                "https://city-guide.example/about/", "About", "javascript:hideHeader()", true));
        WebView scriptedWeb = scripted.findViewById(R.id.web_view);
        assertTrue(scriptedWeb.getSettings().getJavaScriptEnabled());
        // onPageFinished is run by hand; the script is then loaded as a URL, so it becomes the
        // last loaded URL.
        shadowOf(scriptedWeb).getWebViewClient().onPageFinished(scriptedWeb, "https://city-guide.example/about/");
        assertEquals("javascript:hideHeader()", shadowOf(scriptedWeb).getLastLoadedUrl());
    }
}
