/*
 * Robolectric tests of the lists and favourites tabs of the main screen. Each test opens a
 * MainActivity through FeedTest, switches tabs by index and polls with Host.waitFor until the
 * asynchronous loads reach the adapter state it expects. The first test checks that the lists tab
 * follows the chosen city. The second checks that favourites ask an anonymous user to log in and,
 * once a token is stored, follow likes made on the lists tab.
 */
package com.oblevio.android.oblevio.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.prefs.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsFavoritesTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Reads the RecyclerView from the tab's inflated view, so the fragment must already have a
     * view or getView() gives null here.
     */
    private static RecyclerView list(androidx.fragment.app.Fragment tab) {
        return tab.getView().findViewById(R.id.list_view);
    }

    @Test
    public void theListsTabShowsTheCityCollectionsAndReloadsForAnotherCity() throws Exception {
        MainActivity main = FeedTest.main();
        ListsFragment lists = FeedTest.tab(main, ListsFragment.class);
        FeedTest.show(main, 1);
        Host.waitFor(() -> lists.getAdapter().getItemCount() == 1);
        assertEquals("A weekend in Moscow", ((KGApiFeedItem) lists.getAdapter().getItem(0)).getTitle());

        FeedTest.chooseCity(main, "spb", "Saint Petersburg", 59.94, 30.31);
        // The visible empty-state refresh control marks the end of the reload for the other city;
        // only then is the count of zero asserted.
        Host.waitFor(() -> lists.getView().findViewById(R.id.list_empty_refresh_control).getVisibility() == View.VISIBLE);
        assertEquals(0, lists.getAdapter().getItemCount());
    }

    @Test
    public void favouritesAskToLogInThenFollowWhatIsFavouredElsewhere() throws Exception {
        MainActivity anonymous = FeedTest.main();
        FavoritesFragment favorites = FeedTest.tab(anonymous, FavoritesFragment.class);
        FeedTest.show(anonymous, 4);
        Host.waitFor(() -> favorites.getView().findViewById(R.id.empty_login_button).isShown());

        // The token is stored before the second MainActivity is built, so that activity's tabs
        // start out logged in.
        AppPrefs.getInstance().setToken(Host.api().issueToken("collector@example.org"));
        MainActivity main = FeedTest.main();
        ListsFragment lists = FeedTest.tab(main, ListsFragment.class);
        FavoritesFragment favoured = FeedTest.tab(main, FavoritesFragment.class);
        FeedTest.show(main, 1);
        Host.waitFor(() -> lists.getAdapter().getItemCount() == 1);
        FeedTest.card(list(lists)).findViewById(R.id.feed_like_button).performClick();
        Host.waitFor(() -> favoured.getAdapter().getItemCount() == 1);

        FeedTest.show(main, 4);
        // Opening the favourites tab is awaited until the entry carries a favourite id, not merely
        // until it is counted.
        Host.waitFor(() -> favoured.getAdapter().getItemCount() == 1 && ((KGApiFeedItem) favoured.getAdapter().getItem(0)).getFavoriteId() != null);

        // Unfavoured on the lists tab, it goes from the hidden favourites.
        FeedTest.show(main, 1);
        // The RecyclerView must have laid-out children before it is handed to FeedTest.card; a
        // filled adapter alone is not waited for.
        Host.waitFor(() -> lists.getAdapter().getItemCount() == 1 && list(lists).getChildCount() > 0);
        FeedTest.card(list(lists)).findViewById(R.id.feed_like_button).performClick();
        Host.waitFor(() -> favoured.getAdapter().getItemCount() == 0);
    }
}
