/*
 * Robolectric tests of the launch path through SplashActivity: what it stores on the first run,
 * what it caches, which MainActivity intent it starts for the API version the server reports, and
 * where deep links lead. launch builds the package's launcher intent and open starts the splash
 * with an ACTION_VIEW link; each test reads what the splash started through Host.nextActivity.
 * Tests change the ApiServer from Host.api in place and read AppPrefs after the splash has run.
 */
package com.oblevio.android.oblevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.oblevio.android.Host;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.PromoRequest;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule screens = Host.screens();

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        // The package manager's launcher intent, so the splash starts as it would from the home
        // screen.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent open(String link) {
        // A plain ACTION_VIEW intent carrying the link, as a tapped link would deliver it.
        SplashActivity splash = Host.start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        return Host.nextActivity(splash);
    }

    @Test
    public void launchStoresTheFirstRunCachesThePromoAndOpensMain() throws Exception {
        SplashActivity splash = Host.start(SplashActivity.class, launch());
        Intent main = Host.nextActivity(splash);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A normal launch passes with_splash true on to MainActivity.
        assertTrue(main.getBooleanExtra("with_splash", false));
        // One launch clears the first-run flag and stores an install time above 0.
        assertFalse(AppPrefs.getInstance().isFirstRun());
        assertTrue(AppPrefs.getInstance().getInstallDate() > 0);
        // The promo is cached after the splash has moved on, so the cache is polled rather than
        // checked once.
        Host.waitFor(() -> isPromoCached(splash));

        // Two launches in, the launch count reads 1, so the first run is expected not to add to
        // it.
        Host.nextActivity(Host.start(SplashActivity.class, launch()));
        assertEquals(1, AppPrefs.getInstance().getLaunchCount());
    }

    /**
     * Asks the API client whether a PromoPage under the promo request's alias is cached within
     * 86400000 ms, one day; any exception or a wait over a second counts as not cached, so waitFor
     * keeps polling.
     */
    private static boolean isPromoCached(SplashActivity splash) {
        try {
            return splash.getApiClient().isDataInCache(PagedResponse.PromoPage.class, new PromoRequest().getAlias(),
                    86400000L).get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aNewerApiSkipsTheSplashAndAFailedCheckStillOpensMain() {
        ApiServer server = Host.api();
        // With server version 1.4 the splash is expected to hand MainActivity with_splash false;
        // the default true means a missing extra also fails.
        server.setCurrentVersion("1.4");
        try {
            assertFalse(Host.nextActivity(Host.start(SplashActivity.class, launch())).getBooleanExtra("with_splash", true));
        } finally {
            // Set back to 1.3 in finally, so a failed assertion does not leave the server at 1.4.
            server.setCurrentVersion("1.3");
        }

        // Offline the version check fails, and MainActivity must still be the next screen.
        Host.goOffline();
        Intent main = Host.nextActivity(Host.start(SplashActivity.class, launch()));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aLoggedInLaunchFetchesTheLinkedSocialAccountsFirst() {
        ApiServer server = Host.api();
        // A token with a linked social account is stored before launch; after the splash the
        // manager must report that provider connected.
        String token = server.issueToken("returning@example.org");
        server.linkSocialAccount(token, "facebook", "5150");
        AppPrefs.getInstance().setToken(token);

        Host.nextActivity(Host.start(SplashActivity.class, launch()));

        assertTrue(SocialManager.getInstance().isConnected(SocialAdapter.Provider.Facebook));
    }

    @Test
    public void deepLinksOpenTheItemTheListingTheWebOrTheBrowser() {
        // Both the custom scheme and an https link with a city/type/slug path open DetailActivity;
        // the jazz-evening slug is expected to be item 101.
        Intent detail = open("oblevio://city-guide.example/msk/event/jazz-evening/");
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.valueOf(101), ((KGApiItem) detail.getSerializableExtra("entity")).getId());
        Intent https = open("https://city-guide.example/msk/event/river-photos/");
        assertEquals(DetailActivity.class.getName(), https.getComponent().getClassName());

        // A plural type path opens the search listing: ctype, pageParameter and location come from
        // the path parts, and query parameters land as strings in the params map.
        Intent listing = open("http://city-guide.example/msk/events/concerts/?is_free=true");
        assertEquals(SearchActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("events", listing.getStringExtra("ctype"));
        assertEquals("concerts", listing.getStringExtra("pageParameter"));
        assertEquals("msk", listing.getStringExtra("location"));
        assertEquals("true", ((HashMap<?, ?>) listing.getSerializableExtra("params")).get("is_free"));

        // A path matching neither form falls back to WebActivity with the whole link as param_url.
        Intent web = open("https://city-guide.example/Nowhere/Page");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://city-guide.example/Nowhere/Page", web.getStringExtra("param_url"));

        // With a browser installed, the account path yields a chooser rather than an in-app
        // screen.
        Host.installBrowser();
        Intent account = open("http://city-guide.example/account/settings/");
        assertEquals(Intent.ACTION_CHOOSER, account.getAction());
    }
}
