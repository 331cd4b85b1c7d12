/*
 * Robolectric tests of the main screen and its feed tab, plus static helpers: main, tab, show,
 * feed, card and chooseCity, of which FeedCardsTest reuses main and feed. Each test starts a fresh
 * MainActivity against the stub API from Host, waits with Host.waitFor for loads that finish
 * later, and checks results through adapters, shadows, dialogs and toasts. Some tests go offline
 * or store a token first, since the feed, the city dialog and the like button depend on both.
 * settle lets half a second pass so a test can show that a count stays put and no second load
 * arrives after it.
 */
package com.oblevio.android.oblevio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.KGApiUser;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.request.UserProfileRequest;
import com.oblevio.android.oblevio.activity.CategoryFilterActivity;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.activity.SearchActivity;
import com.oblevio.android.oblevio.dialogs.CitySelectDialog;
import com.oblevio.android.oblevio.fragments.FeedFilterFragment;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.RateHelper;
import com.oblevio.android.views.SwipeableLineraLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Starts the main screen from its own createIntent, the way every test here opens it.
     */
    public static MainActivity main() {
        return Host.start(MainActivity.class, MainActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    /**
     * Shows the tab at this place of the bottom navigation.
     */
    public static void show(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.main_navigation)).getChildAt(tab).performClick();
    }

    /**
     * Returns the first top-level fragment of the type; throwing AssertionError rather than
     * returning null makes a missing tab fail at that spot.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /**
     * The feed of the main screen once its first page is in.
     */
    static FeedFragment feed(MainActivity main) {
        FeedFragment feed = tab(main, FeedFragment.class);
        // The progress view leaving VISIBLE marks the first page as in; GONE and INVISIBLE both
        // pass.
        Host.waitFor(() -> feed.getView().findViewById(R.id.feed_loading_progress).getVisibility() != View.VISIBLE);
        return feed;
    }

    private static String text(View root, int id) {
        // A missing id gives a null view and so a NullPointerException, and a view that is not a
        // TextView a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The first item card on screen, once the list shows one.
     */
    static View card(RecyclerView list) {
        // The one-slot array lets the lambda keep its find between polls; a row counts as a card
        // only if it contains the like button, so other rows are passed over.
        View[] card = new View[1];
        Host.waitFor(() -> {
            // The loop stops at the first match, and once card[0] is set later polls return at
            // once.
            for (int i = 0; i < list.getChildCount() && card[0] == null; i++) {
                card[0] = list.getChildAt(i).findViewById(R.id.feed_like_button) != null ? list.getChildAt(i) : null;
            }
            return card[0] != null;
        });
        return card[0];
    }

    private static RecyclerView list(FeedFragment feed) {
        return feed.getView().findViewById(R.id.feed_list_view);
    }

    @Test
    public void theMainScreenShowsItsTabsWithTheFeedFirstAndOpensTheSearch() {
        MainActivity main = main();
        ViewGroup navigation = main.findViewById(R.id.main_navigation);
        // Six tabs with the first selected; a tap on tab 3 moves the selection there.
        assertEquals(6, navigation.getChildCount());
        assertTrue(navigation.getChildAt(0).isSelected());

        navigation.getChildAt(3).performClick();
        assertTrue(navigation.getChildAt(3).isSelected());
        assertFalse(navigation.getChildAt(0).isSelected());

        // The header opens the search screen.
        main.findViewById(R.id.main_header).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFeedPagesWithItsHeadersFallsBackToTheCacheOfflineAndOpensItems() {
        FeedFragment feed = feed(main());
        // The first page of 20, then the promo card.
        assertEquals(21, feed.getAdapter().getItemCount());
        assertTrue(feed.getAdapter().getItem(20) instanceof KGApiPromo);
        // Both headers are read from the list: the featured title and the total of 25 items.
        assertEquals("Photos of the river", text(list(feed), R.id.featured_title));
        assertEquals("25 items", text(list(feed), R.id.feed_count));

        // The second page brings the other 5 of the 25 items, so 20 + 5 + the promo card gives 26.
        feed.loadMore();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 26);
        // A further loadMore must leave the count at 26, as all 25 items are already in.
        feed.loadMore();
        Host.waitFor(() -> true);
        assertEquals(26, feed.getAdapter().getItemCount());

        // Offline, a refresh is expected to keep at least a page from the cache and to toast
        // msg_offline.
        Host.goOffline();
        feed.onRefresh();
        Host.waitFor(() -> feed.getAdapter().getItemCount() >= 20);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_offline), ShadowToast.getTextOfLatestToast());

        // A tap on the first item card starts DetailActivity.
        card(list(feed)).performClick();
        Intent detail = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void aLaterPageThatFailsOfflineKeepsTheListShown() {
        FeedFragment feed = feed(main());
        Host.goOffline();
        feed.loadMore();
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.msg_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.feed_loading_progress).getVisibility());
        assertEquals(21, feed.getAdapter().getItemCount());
    }

    @Test
    public void theFilterPanelDraggedUpPartWayComesBack() {
        FeedFragment feed = feed(main());
        SwipeableLineraLayout panel = feed.getView().findViewById(R.id.feed_filter_container);
        // The filter bar opens the panel; a second of looper time lets it settle at translation 0.
        feed.getView().findViewById(R.id.feed_filter_bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getTranslationY(), 0);

        long time = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the down time, the event time, the action, x, y and meta state;
        // the drag goes from y 50 up to y 20.
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 50, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_MOVE, 10, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, 10, 20, 0));
        // On release the panel still sits above its rest point, so it has moved with the drag.
        assertTrue(panel.getTranslationY() < 0);
        // A second later it has sprung back to 0 and is still visible rather than closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getTranslationY(), 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void theFilterReloadsTheFeedWithTheChosenCategoryDateAndPrice() {
        MainActivity main = main();
        FeedFragment feed = feed(main);
        FeedFilterFragment filter = (FeedFilterFragment) feed.getChildFragmentManager().findFragmentById(R.id.feed_filter_container);
        RecyclerView tiles = filter.getView().findViewById(R.id.filter_category_picker);

        // Tile 2 is expected to be the concerts category, leaving 6 items and setting the bar's
        // label.
        tiles.getChildAt(2).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 6);
        assertEquals("Concerts", text(feed.getView(), R.id.feed_filter_value));

        // The free checkbox narrows the 6 to 5, and a second tap brings the 6 back.
        filter.getView().findViewById(R.id.filter_free_checkbox).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 5);
        filter.getView().findViewById(R.id.filter_free_checkbox).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 6);

        // Concerts today give none; tile 0 with today gives a single item, the river photos.
        filter.getView().findViewById(R.id.filter_date_picker_today).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 0);
        tiles.getChildAt(0).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Photos of the river", ((KGApiFeedItem) feed.getAdapter().getItem(0)).getTitle());

        // A day picked ten days on: the long exhibition and that day's talk.
        filter.showDatePicker();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        // updateDate and the positive button act as a user's pick; the feed is expected to reload
        // with 2 items.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 2);

        // Tile 8 starts the category list screen instead of filtering the feed.
        tiles.getChildAt(8).performClick();
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryFilterActivity.class.getName(), other.getComponent().getClassName());
        CategoryFilterActivity categories = Host.start(CategoryFilterActivity.class, other);
        RecyclerView choices = categories.findViewById(R.id.category_filter_list);
        // The city's categories of events, then of places.
        Host.waitFor(() -> choices.getAdapter().getItemCount() == 9);
        // A tap on the first choice sets that screen's result, which receiveResult hands to main
        // by hand, as Robolectric passes no result between screens itself.
        choices.getChildAt(0).performClick();
        Intent chosen = shadowOf(categories).getResultIntent();
        shadowOf(main).receiveResult(other, Activity.RESULT_OK, chosen);
        // The bar shows a comma-separated value; its first part must become the chosen title.
        Host.waitFor(() -> chosen.getStringExtra("title").equals(text(feed.getView(), R.id.feed_filter_value).split(",")[0]));
    }

    @Test
    public void aChosenCityIsStoredReloadsTheFeedAndUpdatesTheProfile() {
        // A token is stored first so the chosen city can also reach the user's profile on the
        // server.
        AppPrefs.getInstance().setToken(Host.api().issueToken("mover@example.org"));
        MainActivity main = main();
        FeedFragment feed = feed(main);

        list(feed).findViewById(R.id.feed_city).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.city_select_list);
        // The dialog is expected to list three cities; spb is found by its slug, not by its
        // position.
        Host.waitFor(() -> cities.getAdapter().getCount() == 3);
        for (int i = 0; i < cities.getCount(); i++) {
            if ("spb".equals(((KGApiCity) cities.getItemAtPosition(i)).getSlug())) {
                cities.performItemClick(null, i, i);
            }
        }

        // The choice is stored at once; the feed then reloads to the 3 spb items.
        assertEquals("spb", AppPrefs.getInstance().getCity());
        Host.waitFor(() -> feed.getAdapter().getItemCount() == 3);
        KGApiUser[] profile = new KGApiUser[1];
        // A fresh profile request, read through a one-slot array the callback fills, shows the
        // server got the new location.
        main.getApiClient().execute(new UserProfileRequest(), new ApiCallback<KGApiUser>() {
            @Override
            protected void onSuccess(KGApiUser user) {
                profile[0] = user;
            }
        });
        Host.waitFor(() -> profile[0] != null);
        assertEquals("spb", profile[0].getLocation());
    }

    @Test
    public void aCityDialogClosedBeforeItsListFailsOfflineShowsNothing() {
        MainActivity main = main();
        list(feed(main)).findViewById(R.id.feed_city).performClick();
        // Goes offline after the tap, so the city list that was asked for fails.
        Host.goOffline();
        // Runs the pending transaction so the dialog fragment can be found by tag, then again
        // after dismiss so it is gone.
        main.getSupportFragmentManager().executePendingTransactions();
        ((CitySelectDialog) main.getSupportFragmentManager().findFragmentByTag("CitySelectDialog")).dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        String toast = ShadowToast.getTextOfLatestToast();
        settle();
        // The latest toast must not change while the app settles, so a failure arriving after the
        // dismissal shows nothing.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCityChosenOnAnotherTabLoadsTheFeedAndTheListsOnceWhenShown() throws Exception {
        MainActivity main = main();
        FeedFragment feed = feed(main);
        ListsFragment lists = tab(main, ListsFragment.class);
        show(main, 5);
        chooseCity(main, "spb", "Saint Petersburg", 59.94, 30.31);
        show(main, 0);
        Host.waitFor(() -> feed.getAdapter().getItemCount() >= 3);
        settle();
        assertEquals(3, feed.getAdapter().getItemCount());

        chooseCity(main, "msk", "Moscow", 55.75, 37.62);
        show(main, 1);
        Host.waitFor(() -> lists.getAdapter().getItemCount() >= 1);
        settle();
        assertEquals(1, lists.getAdapter().getItemCount());
    }

    /**
     * Picks a city as the city dialog's answer does, and lets the change go round the app.
     */
    static void chooseCity(MainActivity main, String slug, String name, double lat, double lon) throws Exception {
        // The city is built as JSON with slug, name, timezone and coordinates, then parsed with
        // Jackson into KGApiCity; %s prints each double as Double.toString does, for example
        // 59.94.
        AppUtils.onCitySelected(main, new JacksonFactory().fromString(String.format(Locale.ROOT,
                "{\"slug\": \"%s\", \"name\": \"%s\", \"timezone\": \"Europe/Moscow\", \"coords\": {\"lat\": %s, \"lon\": %s}}",
                slug, name, lat, lon), KGApiCity.class));
        settle();
    }

    /**
     * Runs the app for half a second: time for its broadcasts, and for a second first page had
     * one been asked for.
     */
    private static void settle() {
        // The deadline is wall-clock time, half a second from now, not Robolectric's clock.
        long settled = System.currentTimeMillis() + 500;
        Host.waitFor(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void aFeedCardIsFavouredAndUnfavouredWhenLoggedInAndAsksToLogInOtherwise() {
        // Without a token the like button shows a dialog asking to log in.
        View like = card(list(feed(main()))).findViewById(R.id.feed_like_button);
        like.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppPrefs.getInstance().setToken(Host.api().issueToken("liker@example.org"));
        // With a token, a new main screen is opened; each tap on the first card's like button
        // moves its count, from 0 to 1 and back to 0, and card is looked up again for each check.
        RecyclerView list = list(feed(main()));
        card(list).findViewById(R.id.feed_like_button).performClick();
        Host.waitFor(() -> "1".equals(((TextView) card(list).findViewById(R.id.feed_like_button)).getText().toString()));
        card(list).findViewById(R.id.feed_like_button).performClick();
        Host.waitFor(() -> "0".equals(((TextView) card(list).findViewById(R.id.feed_like_button)).getText().toString()));
    }
}
