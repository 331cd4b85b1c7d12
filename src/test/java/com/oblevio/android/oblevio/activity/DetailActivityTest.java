package com.oblevio.android.oblevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.model.json.item.KGApiEvent;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.DetailView;
import com.oblevio.android.oblevio.loaders.DetailPresenter;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.views.detail.AddressView;
import com.oblevio.android.views.detail.ExpandableTextView;
import com.oblevio.android.views.detail.ItemListCard;
import com.oblevio.android.views.detail.MapBackgroundView;
import com.oblevio.android.views.detail.PriceView;
import com.oblevio.android.views.detail.RecommendationsView;
import com.oblevio.android.views.detail.ScheduleView;
import com.vk.sdk.api.model.VKApiUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stub.api.ApiServer;
import stub.signin.SocialSignIn;

/**
 * Exercises DetailActivity against the API host for events, places, movies, news and lists. open()
 * starts the screen with only an item id and type, then waits until the share view is visible,
 * which marks that the details are bound. find() searches the view tree for a custom view by
 * class, and started() and opened() read the next activity intent the screen launched. The tests
 * cover favourites, sharing, calendar inserts, ticket links, reloading, calls and trailers,
 * comment threads, friends' likes and the rate-limited full-screen advert. A browser is installed
 * before each test, and social sign-in state is cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * This is the link for event 101. The share text, the clipboard and the browser checks all
     * expect it.
     */
    private static final String JAZZ_URL = "http://city-guide.example/msk/event/jazz-evening/";

    @Before
    public void installBrowser() {
        // With a browser installed, outside links resolve to an activity. The ticket test removes
        // it to check the opposite case.
        Host.installBrowser();
    }

    @After
    public void signOut() {
        // Clears the social accounts so that a sign-in made in one test does not carry into the
        // next.
        SocialSignIn.clear();
    }

    /**
     * Opens the item as a list does, with its id and type only, and waits for its details.
     */
    static DetailActivity open(String ctype, long id) {
        // A feed item holding just an id and a type makes the screen fetch the full details
        // itself.
        DetailActivity activity = Host.start(DetailActivity.class, DetailActivity.newIntent(RuntimeEnvironment.getApplication(), new KGApiFeedItem(id, ctype)));
        Host.waitFor(() -> activity.findViewById(R.id.detail_share_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next queued started activity, so repeated calls return successive
     * intents, or null when none are left.
     */
    private static Intent started(DetailActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The link sent out, through the chooser of the apps that open it.
     */
    private static String opened(DetailActivity activity) {
        return ((Intent) started(activity).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /**
     * Returns the epoch milliseconds for a whole hour on a day offset from today in Moscow time.
     * For example, days 1 and hour 19 give tomorrow at 19:00 Moscow time, as epoch seconds times
     * 1000. Negative days reach into the past.
     */
    private static long moscowMillis(int days, int hour) {
        ZoneId zone = ZoneId.of("Europe/Moscow");
        return LocalDate.now(zone).plusDays(days).atTime(LocalTime.of(hour, 0)).atZone(zone).toEpochSecond() * 1000;
    }

    @Test
    public void eventPlaceMovieNewsAndListShowTheirPartsFromTheStandIn() {
        DetailActivity event = open("event", 101);
        View content = event.findViewById(R.id.detail_content_container);
        assertEquals("Jazz evening", event.getTitle().toString());
        // The title view adds the age rating after the item name, while the activity title keeps
        // the bare name.
        assertEquals("Jazz evening 16+", ((TextView) event.findViewById(R.id.detail_title)).getText().toString());
        assertEquals(3, ((ViewPager) event.findViewById(R.id.detail_images_slider)).getAdapter().getCount());
        // Event 101 has two dates, so the schedule shows the nearest one and counts the other as
        // one more.
        assertEquals("1 more date", text(find(event.findViewById(R.id.detail_header_conatiner), ScheduleView.class), R.id.schedule_more));
        assertEquals("from 1500", find(event.findViewById(R.id.detail_header_conatiner), PriceView.class).getPrice());
        // The address view puts the place title above the street on two lines. For place 201
        // itself, only the street appears.
        assertEquals("Blue Cellar\nShort lane, 4", text(find(content, AddressView.class), R.id.address_title));
        // The map is placed in the background container, not in the scrolling content.
        assertNotNull(find(event.findViewById(R.id.detail_background_container), MapBackgroundView.class));
        assertEquals("A quartet plays standards and new pieces.", find(content, ExpandableTextView.class).getMainText().toString());
        assertEquals(3, ((ViewPager) find(content, RecommendationsView.class).findViewById(R.id.recommendations_slider)).getAdapter().getCount());

        assertEquals("Short lane, 4", text(find(open("place", 201).findViewById(R.id.detail_content_container), AddressView.class), R.id.address_title));
        assertTrue(find(open("movie", 301).findViewById(R.id.detail_header_conatiner), TextView.class).getText().toString().contains("Genre: Drama, Road movie"));
        assertEquals("The footbridge opens on Saturday morning.", find(open("news", 401).findViewById(R.id.detail_content_container), ExpandableTextView.class).getMainText().toString());
        // The list item shows its entries as a RecyclerView inside an ItemListCard, with three
        // entries for item 501.
        ItemListCard list = find(open("list", 501).findViewById(R.id.detail_content_container), ItemListCard.class);
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.list_content)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteAsksToLogInThenTogglesCountsAndBroadcasts() {
        DetailActivity anonymous = open("event", 102);
        // Without a token, the favourite button opens a login dialog instead of sending a request.
        anonymous.findViewById(R.id.detail_fav_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The token comes from the host, so the next screen acts as that signed-in user.
        AppPrefs.getInstance().setToken(Host.api().issueToken("fan@example.org"));
        List<KGApiItem> favoured = new ArrayList<>();
        // Each favourite change broadcasts the updated item locally, and the list keeps the items
        // in the order they arrive.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                favoured.add((KGApiItem) intent.getSerializableExtra("item"));
            }
        }, new IntentFilter("ACTION_ITEM_FAVORED"));
        DetailActivity activity = open("event", 102);
        View button = activity.findViewById(R.id.detail_fav_button);
        button.performClick();
        Host.waitFor(() -> favoured.size() == 1);
        assertTrue(button.isActivated());
        // The broadcast item carries the server's new count: 1 after the first favourite.
        assertEquals(1, (int) favoured.get(0).getFavoritesCount());
        assertTrue(favoured.get(0).hasFavorites());

        // The menu action toggles the same state as the button, so this second change removes the
        // favourite and the count returns to 0.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        Host.waitFor(() -> favoured.size() == 2);
        assertFalse(button.isActivated());
        assertEquals(0, (int) favoured.get(1).getFavoritesCount());
    }

    @Test
    public void itemIsSharedToAnAppOrToAllItsLinkCopiedAndOpenedInTheBrowser() {
        // Installing a package under this name makes the options menu offer it as a direct share
        // target.
        PackageInfo vk = new PackageInfo();
        vk.packageName = "com.vkontakte.android";
        vk.applicationInfo = new ApplicationInfo();
        vk.applicationInfo.packageName = vk.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vk);
        DetailActivity activity = open("event", 101);
        // A MenuBuilder lets the test build the screen's real options menu and select its items.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);

        // Item id 0 is the direct share entry, as the intent below is addressed to the installed
        // package.
        activity.onOptionsItemSelected(menu.findItem(0));
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.vkontakte.android", share.getPackage());
        // The shared text is the title, a newline, and then the item link.
        assertEquals("Jazz evening\n" + JAZZ_URL, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share_all));
        // Share-all goes through a chooser instead of a single package.
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_copy_link));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is copied as a URI clip item, so it is read with getUri.
        assertEquals(JAZZ_URL, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_open_browser));
        assertEquals(JAZZ_URL, opened(activity));
    }

    @Test
    public void calendarTakesTheOnlyRangeAtOnceAndOffersSeveral() {
        // Event 102 has a single date range, so the insert intent starts at once. It begins 20
        // days ago at 10:00 Moscow time.
        DetailActivity single = open("event", 102);
        single.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar));
        Intent insert = started(single);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(moscowMillis(-20, 10), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        DetailActivity several = open("event", 101);
        several.onOptionsItemSelected(new RoboMenuItem(R.id.action_calendar));
        // Event 101 lists its two ranges in a dialog. Clicking position 1 picks the second range,
        // eight days ahead at 19:00.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertEquals(moscowMillis(8, 19), started(several).getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Tapping the nearest date in the schedule adds that date directly: tomorrow at 19:00.
        find(several.findViewById(R.id.detail_header_conatiner), ScheduleView.class).findViewById(R.id.schedule_nearest_date).performClick();
        assertEquals(moscowMillis(1, 19), started(several).getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void ticketsOpenTheOnlyLinkOrOneChosenFromTheMenu() {
        DetailActivity single = open("event", 103);
        find(single.findViewById(R.id.detail_header_conatiner), PriceView.class).findViewById(R.id.buy_button).performClick();
        // Event 103 has one ticket link, which opens at once through the chooser.
        assertEquals("http://city-guide.example/tickets/103/", opened(single));

        DetailActivity several = open("event", 101);
        find(several.findViewById(R.id.detail_header_conatiner), PriceView.class).findViewById(R.id.buy_button).performClick();
        // Two ticket links produce a popup menu. Its listener is called directly, as a tap on the
        // second entry would do.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("http://city-guide.example/boxoffice/101/", opened(several));

        // Without a browser only the app opens the guide's own links, so the ticket opens nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName("example.browser", "example.browser.Browse"));
        find(single.findViewById(R.id.detail_header_conatiner), PriceView.class).findViewById(R.id.buy_button).performClick();
        // Null means that no activity was started at all.
        assertNull(started(single));
    }

    @Test
    public void anEventWithAMomentForADateAndAPhotoWithoutSizesIsShown() throws Exception {
        DetailActivity activity = open("event", 103);
        // JSON dates are epoch seconds, so the millisecond value is divided by 1000. That puts the
        // first start two days ahead at 19:00, and the second one day (86400 s) later.
        long start = moscowMillis(2, 19) / 1000;
        // The dates carry only a start, and the single image has no size fields.
        KGApiEvent event = new JacksonFactory().fromString(String.format(Locale.ROOT, "{\"id\": 103, \"ctype\": \"event\", \"title\": \"The winter play\", \"place\": {\"title\": \"Canal theatre\", \"coords\": {\"lat\": 59.93, \"lon\": 30.33}},"
                + " \"dates\": [{\"start\": %d}, {\"start\": %d}], \"images\": [{\"image\": \"http://city-guide.example/media/images/103.jpg\"}]}",
                start, start + 86400), KGApiEvent.class);
        ((DetailPresenter) ReflectionHelpers.getField(activity, "presenter")).onRequestSuccess(event);
        // Once this event is given straight to the presenter's success callback, the schedule must
        // still count the second date and the slider must hold the one image.
        ScheduleView dates = find(activity.findViewById(R.id.detail_header_conatiner), ScheduleView.class);
        assertEquals("1 more date", text(dates, R.id.schedule_more));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.detail_images_slider)).getAdapter().getCount());
    }

    @Test
    public void anItemLoadedAgainShowsItsPartsOnce() {
        DetailActivity event = open("event", 101);
        ViewGroup header = event.findViewById(R.id.detail_header_conatiner);
        ViewGroup background = event.findViewById(R.id.detail_background_container);
        // The header child count and the fragments are recorded before the item is loaded a second
        // time.
        int headerParts = header.getChildCount();
        List<Fragment> fragments = new ArrayList<>(event.getSupportFragmentManager().getFragments());

        ((DetailView.Presenter) ReflectionHelpers.getField(event, "presenter")).loadItem(new KGApiFeedItem(101, "event"), false);
        // The same feed item is loaded again. A fragment missing from the earlier list shows that
        // binding has run again.
        Host.waitFor(() -> event.getSupportFragmentManager().getFragments().stream().anyMatch(f -> !fragments.contains(f)));
        // Parts must be replaced, not added: the header count is unchanged, the background has two
        // children, and the fragment count is unchanged.
        assertEquals(headerParts, header.getChildCount());
        assertEquals(2, background.getChildCount());
        assertEquals(fragments.size(), event.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void placeIsCalledAndTheMovieTrailerPlayed() {
        DetailActivity place = open("place", 201);
        // Tapping the phone number opens the dialer with a tel: URI; it does not place the call.
        find(place.findViewById(R.id.detail_content_container), AddressView.class).findViewById(R.id.address_phone).performClick();
        Intent dial = started(place);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 000 000-00-01", dial.getDataString());

        DetailActivity movie = open("movie", 301);
        ViewGroup pager = movie.findViewById(R.id.detail_images_slider);
        // The test waits for the first trailer page to exist before it taps into it.
        Host.waitFor(() -> pager.getChildCount() > 0);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(1).performClick();
        // The second child of the first page starts the trailer, and the intent carries the video
        // file's URI.
        assertEquals("http://city-guide.example/media/trailers/301.mp4", started(movie).getDataString());
    }

    @Test
    public void commentsArePagedRepliedToInTheirThreadPostedAndDeletedByTheirAuthor() {
        ApiServer server = Host.api();
        AppPrefs.getInstance().setToken(server.issueToken("ann@example.org"));
        // Ann posts 21 comments one at a time. She waits for each to appear, so the server keeps
        // them in loop order.
        DetailActivity ann = open("news", 402);
        EditText input = ann.findViewById(R.id.comments_input);
        ViewGroup annList = ann.findViewById(R.id.comments_list);
        for (int i = 1; i <= 21; i++) {
            input.setText("Comment " + i);
            ann.findViewById(R.id.comments_send).performClick();
            // posted copies i because the lambda needs an effectively final value.
            int posted = i;
            Host.waitFor(() -> annList.getChildCount() == posted);
        }

        AppPrefs.getInstance().setToken(server.issueToken("bob@example.org"));
        DetailActivity bob = open("news", 402);
        ViewGroup list = bob.findViewById(R.id.comments_list);
        // Bob sees the newest comment first and 20 comments per page. A progress bar takes the
        // 21st slot, where the next page will load.
        Host.waitFor(() -> list.getChildCount() == 21);
        assertEquals("Comment 21", text(list.getChildAt(0), R.id.comment_text));
        assertTrue(list.getChildAt(20) instanceof ProgressBar);
        ViewGroup scroll = bob.findViewById(R.id.detail_scroll_view);
        // This scrolls the content to its bottom edge, which should ask for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // Android reports the scroll when it draws the next frame; Robolectric draws none.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The progress bar gives way to the oldest comment, leaving 21 comment rows and no bar.
        Host.waitFor(() -> list.getChildCount() == 21 && !(list.getChildAt(20) instanceof ProgressBar));
        assertEquals("Comment 1", text(list.getChildAt(20), R.id.comment_text));

        // Tapping a comment makes it the target of the reply that follows.
        list.getChildAt(0).performClick();
        ((EditText) bob.findViewById(R.id.comments_input)).setText("Agreed");
        bob.findViewById(R.id.comments_send).performClick();
        // The reply appears inside that comment's own replies container, not at the top level of
        // the list.
        ViewGroup replies = list.getChildAt(0).findViewById(R.id.comment_replies);
        Host.waitFor(() -> replies.getChildCount() == 1);
        assertEquals("Agreed", text(replies.getChildAt(0), R.id.comment_text));
        // Tapping his own reply opens an action list, and item 1 deletes it. The row stays in
        // place, and its text becomes the deletion notice.
        replies.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Host.waitFor(() -> text(replies.getChildAt(0), R.id.comment_text).equals("The comment was deleted"));
    }

    @Test
    public void vkFriendsWhoLikedTheItemAreShown() {
        // Signs in to VK and sets three friends. Only two of them are expected to appear, so the
        // list shows just the friends who liked this item.
        SocialSignIn.setAccount("vk", "4242", "vk-token", null, "me");
        SocialSignIn.signIn("vk");
        SocialSignIn.setUsers("vk", List.of(vkUser(7001, "Ann"), vkUser(7003, "Bob"), vkUser(7999, "Eve")));
        DetailActivity activity = open("event", 101);
        // The test waits until the likes list exists in the view tree.
        Host.waitFor(() -> activity.findViewById(R.id.likes_list) != null);
        RecyclerView likes = activity.findViewById(R.id.likes_list);
        assertEquals(2, likes.getAdapter().getItemCount());
        // The container around the likes is visible once the likes are listed.
        assertEquals(View.VISIBLE, ((View) likes.getParent()).getVisibility());
    }

    private static VKApiUser vkUser(int id, String name) {
        VKApiUser user = new VKApiUser();
        user.id = id;
        user.first_name = name;
        user.last_name = "Friend";
        return user;
    }

    @Test
    public void advertComesAtMostOnceInFiveMinutes() {
        WebView first = open("place", 202).findViewById(R.id.detail_ad);
        Host.waitFor(() -> shadowOf(first).getLastLoadedUrl() != null);
        // The first open loads banner 1 into the ad WebView.
        assertEquals("http://city-guide.example/ads/1/", shadowOf(first).getLastLoadedUrl());
        // A second open within the interval loads nothing into its ad view.
        assertNull(shadowOf((WebView) open("place", 202).findViewById(R.id.detail_ad)).getLastLoadedUrl());

        // Setting the stored time back 300000 ms plus 1 puts the last advert just past five
        // minutes, so the next open loads one again.
        AppPrefs.getInstance().setAdTimestamp(System.currentTimeMillis() - 5 * 60 * 1000 - 1);
        WebView later = open("place", 202).findViewById(R.id.detail_ad);
        Host.waitFor(() -> shadowOf(later).getLastLoadedUrl() != null);
    }

    @Test
    public void advertIsShownFullScreenWhenLoadedReportsAClickAndClosesOnBack() {
        DetailActivity activity = open("place", 203);
        WebView ad = activity.findViewById(R.id.detail_ad);
        Host.waitFor(() -> shadowOf(ad).getLastLoadedUrl() != null);
        // The ad stays hidden while it loads. Robolectric's WebView does not render pages, so
        // onPageFinished is called by hand to reveal it.
        assertEquals(View.GONE, ad.getVisibility());
        WebViewClient client = shadowOf(ad).getWebViewClient();
        client.onPageFinished(ad, shadowOf(ad).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_ad_close).getVisibility());
        // Showing the ad sets the window's fullscreen flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back closes the advert first: the WebView is removed and fullscreen is cleared, while
        // the screen stays open.
        activity.onBackPressed();
        assertNull(ad.getParent());
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A zero timestamp puts the last advert far in the past, so the next screen shows one
        // again.
        AppPrefs.getInstance().setAdTimestamp(0);
        DetailActivity other = open("place", 203);
        WebView otherAd = other.findViewById(R.id.detail_ad);
        Host.waitFor(() -> shadowOf(otherAd).getLastLoadedUrl() != null);
        // The host's click count is read first, so the check after the click is relative to it.
        int clicks = Host.api().bannerClicks(1);
        // Returning true means the WebView does not follow the link itself. Instead, the link
        // opens in an outside activity, the click is reported to the host and the advert is
        // removed.
        assertTrue(shadowOf(otherAd).getWebViewClient().shouldOverrideUrlLoading(otherAd, "https://city-guide.example/ads/1/go/"));
        assertEquals("https://city-guide.example/ads/1/go/", started(other).getDataString());
        Host.waitFor(() -> Host.api().bannerClicks(1) == clicks + 1);
        assertNull(otherAd.getParent());
    }
}
