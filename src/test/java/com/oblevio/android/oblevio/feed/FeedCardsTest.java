/*
 * Robolectric tests of the two extra cards the feed mixes in among its items. RateHelper decides
 * the rate card from AppPrefs values that usedForDays seeds, and answerTheRateCard opens a fresh
 * main screen and answers that card. PromoHelper decides the promo card from the last promo date,
 * the promo's period, installed packages and the set of promos already followed. Every step reads
 * and writes the one AppPrefs instance, so the order of calls in each test matters.
 */
package com.oblevio.android.oblevio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.PromoHelper;
import com.oblevio.android.util.RateHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * 24 * 3600 is int, and multiplying by 1000L makes the result, and each days * DAY, long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * Marks the filter used, sets five launches, and puts both the install date and the last rate
     * date this many days back; 2 days is expected to be too few for the rate card and 4 enough.
     */
    private static void usedForDays(int days) {
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.setFilterUsed(true);
        prefs.setLaunchCount(5);
        prefs.setInstallDate(System.currentTimeMillis() - days * DAY);
        prefs.setLastRateDate(System.currentTimeMillis() - days * DAY);
    }

    /**
     * The card of the feed with this view in it, scrolled into sight.
     */
    private static View cardWith(FeedFragment feed, int position, int viewId) {
        // Scrolls to two past the item's index, then polls until a view with the id is attached;
        // findViewById returns the first match in the list.
        RecyclerView list = feed.getView().findViewById(R.id.feed_list_view);
        list.scrollToPosition(position + 2);
        Host.waitFor(() -> list.findViewById(viewId) != null);
        return list.findViewById(viewId);
    }

    @Test
    public void theRateCardAsksAfterDaysOfUseAgainAfterALaterAndNotOnceRated() {
        // Each usedForDays call rewrites the dates, so every check reads only the latest seeding.
        usedForDays(2);
        assertFalse(RateHelper.shouldShowRate());
        usedForDays(4);
        assertTrue(RateHelper.shouldShowRate());
        // resetRateState turns the card off even while the days of use would make it due.
        RateHelper.resetRateState();
        assertFalse(RateHelper.shouldShowRate());

        usedForDays(4);
        // Yes, then decline: the card is due again four days on.
        answerTheRateCard(R.id.feed_rate_decline_button);
        usedForDays(4);
        assertTrue(RateHelper.shouldShowRate());

        // Yes, then accept: the store page opens and the card stays off even after four more days.
        FeedFragment feed = answerTheRateCard(R.id.feed_rate_accept_button);
        Intent market = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals("market://details?id=com.oblevio.android", market.getDataString());
        usedForDays(4);
        assertFalse(RateHelper.shouldShowRate());
    }

    /**
     * Answers "Yes", then this button, on the rate card of a new feed: the card goes, and every
     * feed item stays.
     */
    private static FeedFragment answerTheRateCard(int secondAnswer) {
        FeedFragment feed = FeedTest.feed(FeedTest.main());
        // The rate card is item 18 of the first page.
        assertTrue(feed.getAdapter().getItem(18) instanceof RateHelper.RateStateHolder);
        Object first = feed.getAdapter().getItem(0);
        cardWith(feed, 18, R.id.feed_rate_accept_button).performClick();
        cardWith(feed, 18, secondAnswer).performClick();
        assertEquals(20, feed.getAdapter().getItemCount());
        // The same first item object afterwards shows the card was taken out of the adapter rather
        // than the page reloaded.
        assertSame(first, feed.getAdapter().getItem(0));
        for (int i = 0; i < 20; i++) {
            assertFalse(feed.getAdapter().getItem(i) instanceof RateHelper.RateStateHolder);
        }
        return feed;
    }

    @Test
    public void thePromoCardShowsOncePerPeriodNotForInstalledAppsAndOpensItsApp() {
        // With no promo date stored a daily promo is due; two days after the last one a daily
        // promo is due again but a weekly one is not.
        assertTrue(PromoHelper.shouldShowPromo(2L, "example.rides", "day"));
        AppPrefs.getInstance().setLastPromoDate(System.currentTimeMillis() - 2 * DAY);
        assertTrue(PromoHelper.shouldShowPromo(2L, "example.rides", "day"));
        assertFalse(PromoHelper.shouldShowPromo(2L, "example.rides", "week"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "example.rides";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Once the target app is installed the promo is not due, whatever its period.
        assertFalse(PromoHelper.shouldShowPromo(2L, "example.rides", "day"));
        // The date goes back to 0 so the feed built next shows the promo at item 20, after the 20
        // items.
        AppPrefs.getInstance().setLastPromoDate(0);

        FeedFragment feed = FeedTest.feed(FeedTest.main());
        KGApiPromo promo = (KGApiPromo) feed.getAdapter().getItem(20);
        cardWith(feed, 20, R.id.promo_button).performClick();
        // The promo button opens the app URL and records the promo id in the not-shown set, so it
        // is no longer due.
        assertEquals(promo.getAndroidAppUrl(), shadowOf(feed.getActivity()).getNextStartedActivity().getDataString());
        Set<String> followed = AppPrefs.getInstance().getPromoNotShown();
        assertTrue(followed.contains("" + promo.getId()));
        assertFalse(PromoHelper.shouldShowPromo(promo.getId(), promo.getAndroidAppId(), promo.getPeriod()));
        // 20 rather than 21: the promo card has gone from the adapter.
        assertEquals(20, feed.getAdapter().getItemCount());
    }
}
