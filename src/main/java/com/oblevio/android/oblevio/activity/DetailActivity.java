/*
 * Shows the detail screen for one item passed in an intent and acts as the view for a
 * DetailPresenter. onCreate sets up the layout and hands the intent's item to the presenter, which
 * then calls back into showProgress, showItem, showDescription and the other view methods.
 * showItem rebuilds the header, content cards, map background and fragments according to the
 * item's subtype. It also sets state, so the options menu and its actions exist only while details
 * are visible. Package-private final methods forward clicks, date choices and scroll checks to the
 * presenter or start other activities.
 */
package com.oblevio.android.oblevio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.advert.AdvertWebView;
import com.oblevio.android.adapter.CoverPagerAdapter;
import com.oblevio.android.api.model.json.common.KGDateRange;
import com.oblevio.android.api.model.json.item.KGApiDetailedItem;
import com.oblevio.android.api.model.json.item.KGApiEvent;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.model.json.item.KGApiList;
import com.oblevio.android.api.model.json.item.KGApiMovie;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.oblevio.DetailView;
import com.oblevio.android.oblevio.fragments.CommentsFragment;
import com.oblevio.android.oblevio.fragments.LikesFragment;
import com.oblevio.android.oblevio.loaders.DetailPresenter;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.util.StringUtils;
import com.oblevio.android.views.AppBarOffsetListener;
import com.oblevio.android.views.ClickableTextHandler;
import com.oblevio.android.views.animation.ExpandAnimator;
import com.oblevio.android.views.detail.AddressView;
import com.oblevio.android.views.detail.ExpandableTextView;
import com.oblevio.android.views.detail.ItemListCard;
import com.oblevio.android.views.detail.MapBackgroundView;
import com.oblevio.android.views.detail.PriceView;
import com.oblevio.android.views.detail.RecommendationsView;
import com.oblevio.android.views.detail.ScheduleView;
import com.oblevio.android.views.detail.ShareView;
import com.viewpagerindicator.CirclePageIndicator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DetailActivity extends BaseActivity implements DetailView {

    /* Constants */

    private static final String EXTRA_PUSH_INTENT = "push_intent";
    /**
     * Key for the item's extra: newIntent writes it and onCreate reads it back with
     * getSerializableExtra for presenter.loadItem.
     */
    private static final String EXTRA_ENTITY = "entity";

    /* Static */

    public static Intent newIntent(Context context, KGApiItem item) {
        // The returned intent carries only the item, so the push flag read in onCreate and
        // returnToMainIfPushed defaults to false for intents built here.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(EXTRA_ENTITY, item);
        return intent;
    }

    static final Map<String, WeakReference<Drawable>> drawableCache = Collections.synchronizedMap(new WeakHashMap<String, WeakReference<Drawable>>());

    /* Fields */

    private DetailView.Presenter presenter;

    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewPager imagesPager;
    private CoverPagerAdapter imagesAdapter;
    private CirclePageIndicator pageIndicator;
    private NestedScrollView scrollView;
    private FloatingActionButton favButton;
    private TextView titleView;
    private SmoothProgressBar preloader;
    private ShareView shareView;
    private LinearLayout headerContainer;
    private FrameLayout backgroundContainer;
    private LinearLayout contentContainer;

    /**
     * One of the three STATE_ values. The field starts at 0, which equals STATE_FRAGMENT_LOADING,
     * so the menu stays default until showItem switches to STATE_DETAILS_VISIBLE.
     */
    private int state;
    private static final int STATE_FRAGMENT_LOADING = 0;
    private static final int STATE_DETAILS_VISIBLE = 1;
    private static final int STATE_TEXT_CONTENT_VISIBLE = 2;

    private AppBarOffsetListener appBarOffsetListener;
    /**
     * Kept so addLoadMoreFragment can unregister the previous comments listener before registering
     * a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener commentsScrollListener;
    private GoogleApiClient googleApiClient;
    /**
     * Non-null only after startAppIndexing has built an action; onStop uses it to decide whether
     * to end indexing and disconnect.
     */
    private Action appIndexAction;

    /* Activity object lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here but connected only in startAppIndexing, and disconnected in onStop only if an
        // action was created.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setContentView(R.layout.activity_detail);
        // Find views
        toolbar = findViewById(R.id.detail_toolbar);
        appBar = findViewById(R.id.detail_appbar);
        collapsingToolbar = findViewById(R.id.detail_collapsing_toolbar);
        imagesPager = findViewById(R.id.detail_images_slider);
        pageIndicator = findViewById(R.id.detail_images_page_indicator);
        scrollView = findViewById(R.id.detail_scroll_view);
        favButton = findViewById(R.id.detail_fav_button);
        titleView = findViewById(R.id.detail_title);
        preloader = findViewById(R.id.detail_preloader);
        shareView = findViewById(R.id.detail_share_view);
        headerContainer = findViewById(R.id.detail_header_conatiner);
        backgroundContainer = findViewById(R.id.detail_background_container);
        contentContainer = findViewById(R.id.detail_content_container);
        // Initialize composite views
        setSupportActionBar(toolbar);
        // Not null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle(getTitle());
        imagesAdapter = new CoverPagerAdapter(this);
        imagesPager.setAdapter(imagesAdapter);
        pageIndicator.setViewPager(imagesPager);
        pageIndicator.setCentered(true);
        pageIndicator.setSnap(true);
        // Stays hidden until setImages receives enough pages to make paging meaningful.
        pageIndicator.setVisibility(View.GONE);
        // Configure views
        favButton.setOnClickListener(DetailClickListener.create(this));
        // Starts hidden; showItem anchors it to the app bar again and scales it up.
        favButton.hide();

        // The flag constant exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Registered on the app bar here and removed again in onDestroy.
        appBarOffsetListener = new AppBarOffsetListener(this, collapsingToolbar, toolbar.getBackground(), getResources().getColor(R.color.kg_black_alpha_66), getResources().getColor(R.color.kg_red_dark));
        appBar.addOnOffsetChangedListener(appBarOffsetListener);

        presenter = new DetailPresenter(this);
        // A missing intent, or loadItem returning false, closes the screen. finish() does not end
        // this method, so the advert setup below still runs.
        if (getIntent() == null || !presenter.loadItem(getIntent().getSerializableExtra(EXTRA_ENTITY), getIntent().getBooleanExtra(EXTRA_PUSH_INTENT, false)))
            finish();

        WebView ad = findViewById(R.id.detail_ad);
        // The close button set up here is the same view onBackPressed checks before leaving the
        // screen.
        AdvertWebView.setup(this, ad, findViewById(R.id.detail_ad_close));
        AdvertWebView.loadAdvert(getApiClient(), ad);
    }

    /**
     * Not called inside this class; it has the same effect as the favorite menu action.
     */
    final void onFavoriteClick(final View view) {
        presenter.toggleFavorite();
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLog.trackScreen("Details Screen");
    }

    @Override
    protected void onStop() {
        // end() and disconnect() run once indexing started, whether or not the client has finished
        // connecting.
        if (appIndexAction != null) {
            AppIndex.AppIndexApi.end(googleApiClient, appIndexAction);
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The offset listener is removed before its app bar reference is dropped, and pending API
        // requests are cancelled before the activity goes away.
        toolbar = null;
        appBar.removeOnOffsetChangedListener(appBarOffsetListener);
        appBar = null;
        collapsingToolbar = null;
        imagesPager.removeAllViews();
        imagesPager = null;
        imagesAdapter.clear();
        imagesAdapter = null;
        pageIndicator = null;
        getApiClient().cancelAll();

        super.onDestroy();
    }

    /* Activity menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The custom menu is built only in the details state; while loading or showing plain text
        // the default menu is used.
        if (state != STATE_DETAILS_VISIBLE)
            return super.onCreateOptionsMenu(menu);

        try {
            getMenuInflater().inflate(R.menu.details, menu);

            // Expects the first inflated item to hold a submenu. Each installed share target gets
            // a fixed id 0–3, the same ids onOptionsItemSelected maps to providers. For example,
            // if only the second and fourth apps are enabled, ids 1 and 3 are added and the
            // submenu size is 2.
            SubMenu shareMenu = menu.getItem(0).getSubMenu();
            if (AppUtils.isPackageEnabled(getString(R.string.package_name_vk)))
                shareMenu.add(R.id.group_share_dynamic_actions, 0, 0, getString(R.string.menu_action_share_prefix, getString(R.string.social_vk)));
            if (AppUtils.isPackageEnabled(getString(R.string.package_name_fb)))
                shareMenu.add(R.id.group_share_dynamic_actions, 1, 1, getString(R.string.menu_action_share_prefix, getString(R.string.social_fb)));
            if (AppUtils.isPackageEnabled(getString(R.string.package_name_tw)))
                shareMenu.add(R.id.group_share_dynamic_actions, 2, 2, getString(R.string.menu_action_share_prefix, getString(R.string.social_tw)));
            if (AppUtils.isPackageEnabled(getString(R.string.package_name_gp)))
                shareMenu.add(R.id.group_share_dynamic_actions, 3, 3, getString(R.string.menu_action_share_prefix, getString(R.string.social_gp)));

            // With no dynamic targets added the item reads as plain share; with one or more it
            // reads as share all.
            menu.findItem(R.id.action_share_all).setTitle(shareMenu.size() == 0 ? R.string.menu_action_share : R.string.menu_action_share_all);
            menu.findItem(R.id.action_favorite).setTitle(presenter.isFavorite() ? R.string.menu_action_favorite_remove : R.string.menu_action_favorite_add);
            // Calendar and other event actions are shown only when the presenter's ctype is
            // exactly "event".
            menu.setGroupVisible(R.id.group_event_actions, "event".equals(presenter.getCtype()));
        } catch (Exception exception) {
            // Any failure while building the menu falls back to the default menu instead of
            // crashing.
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        View closeAdButton = findViewById(R.id.detail_ad_close);
        // A visible advert close button takes the first back press; only the next press leaves the
        // screen.
        if (closeAdButton != null && closeAdButton.getVisibility() == View.VISIBLE)
            closeAdButton.performClick();
        else {
            // Run before super.onBackPressed so the main screen is started while this activity
            // still knows its intent and task position.
            returnToMainIfPushed();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up navigation is handled before the state check, so it works while loading and in text
        // mode too.
        if (android.R.id.home == item.getItemId()) {
            returnToMainIfPushed();
            finish();
            return true;
        }

        if (state != STATE_DETAILS_VISIBLE)
            return super.onOptionsItemSelected(item);

        // The dynamic ids 0–3 come from onCreateOptionsMenu. The static cases are generated
        // resource ids, which are large values and do not overlap them.
        switch (item.getItemId()) {
            // Dynamic
            case 0:
                presenter.share(SocialAdapter.Provider.VKontakte);
                break;
            case 1:
                presenter.share(SocialAdapter.Provider.Facebook);
                break;
            case 2:
                presenter.share(SocialAdapter.Provider.Twitter);
                break;
            case 3:
                presenter.share(SocialAdapter.Provider.GooglePlus);
                break;
            // Static
            case R.id.action_share_all:
                // A null provider asks the presenter for the generic share path.
                presenter.share(null);
                break;
            case R.id.action_copy_link:
                presenter.openSourceUrl();
                break;
            case R.id.action_open_browser:
                presenter.openSourceUrlExternal();
                break;
            case R.id.action_favorite:
                presenter.toggleFavorite();
                break;
            case R.id.action_calendar:
                presenter.addToCalendar();
                break;

            default:
                // The default branch still reports the item as handled, whatever super returns.
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    /* Display details */

    @Override
    public void showProgress() {
        // The loading state makes onCreateOptionsMenu fall back to the default menu on its next
        // rebuild.
        state = STATE_FRAGMENT_LOADING;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) favButton.getLayoutParams();
        // Clearing the anchor detaches the button from the app bar while loading. It is scaled
        // down to 0 so that showItem can animate it back to full size.
        layoutParams.setAnchorId(View.NO_ID);
        favButton.setLayoutParams(layoutParams);
        favButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        favButton.setScaleX(0F);
        favButton.setScaleY(0F);
        favButton.setVisibility(View.GONE);

        preloader.setVisibility(View.VISIBLE);
        preloader.progressiveStart();
    }

    @Override
    public void showItem(final KGApiDetailedItem item) {
        // State is set before setFavoriteState, whose invalidateOptionsMenu call then builds the
        // details menu.
        state = STATE_DETAILS_VISIBLE;

        // Show fav button
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) favButton.getLayoutParams();
        layoutParams.setAnchorId(R.id.detail_appbar);
        favButton.setLayoutParams(layoutParams);
        favButton.setVisibility(View.VISIBLE);

        // Clearing the listener stops a listener left on this view's shared animator from firing
        // again.
        favButton.animate().scaleX(1F).scaleY(1F).setListener(null).start();
        preloader.progressiveStop();
        // The preloader fades out and is made INVISIBLE only when the fade ends, so it keeps its
        // space in the layout.
        preloader.animate().alpha(0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                preloader.setVisibility(View.INVISIBLE);
            }
        }).start();

        // The button is enabled here; the presenter can disable it again through setFavoriteState
        // while a toggle is pending.
        setFavoriteState(presenter.isFavorite(), true);

        // The content, the header, the map behind the content and their fragments are cleared
        // because showItem can run more than once.
        contentContainer.removeAllViews();
        headerContainer.removeAllViews();
        // Removes every background child except the last one. Maps are inserted at index 0 by
        // addAddressBlock, so with 3 children indices 0 and 1 go and the layout's own last child
        // stays.
        backgroundContainer.removeViews(0, backgroundContainer.getChildCount() - 1);
        FragmentTransaction clearing = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            clearing.remove(fragment);
        // commitNow finishes the removals before the likes and comments fragments below are added.
        // Allowing state loss lets this run even after the state has been saved.
        clearing.commitNowAllowingStateLoss();

        // Events add their likes gallery right after the recommendations
        boolean showComments = true;
        // Events build dates, description, tickets, address, text, recommendations and likes in
        // that order. showComments only controls the generic likes gallery below; the comments
        // fragment is added for every type.
        if (item instanceof KGApiEvent) {
            KGApiEvent event = (KGApiEvent) item;
            addDatesView(event);
            addDescription(event.getDescription(), true, true);
            addTicketsBlock(event);
            addEventAddress(event);
            addHtmlText(event.getText());

            RecommendationsView recommendationsView = new RecommendationsView(this);
            recommendationsView.setRecommendations(item.getRecommendations(), DetailFeedItemListener.create(this));
            contentContainer.addView(recommendationsView);

            // Like ids stored under the key "vk" are converted to strings because LikesFragment
            // takes an ArrayList of String.
            if (item.getLikes().containsKey("vk") && !item.getLikes().get("vk").isEmpty()) {
                ArrayList<String> vkUserIds = new ArrayList<>();
                for (Long vkId : item.getLikes().get("vk"))
                    vkUserIds.add(vkId.toString());
                addImageGallery(vkUserIds);
            }

            // Prevents the likes gallery from being added a second time after the header
            // animation.
            showComments = false;
        } else if (item instanceof KGApiPlace) {
            KGApiPlace place = (KGApiPlace) item;
            addDescription(place.getDescription(), true, true);
            addPlaceAddress(place);
            addHtmlText(place.getText());
        } else if (item instanceof KGApiMovie) {
            KGApiMovie movie = (KGApiMovie) item;
            // Movie text is formatted in the city's time zone, shown without a line limit, and
            // keeps its newlines.
            addDescription(movie.formatText(AppPrefs.getInstance().getCityTimeZone()), false, false);
            addHtmlText(movie.getText());
        } else if (item instanceof KGApiList) {
            KGApiList list = (KGApiList) item;
            // List descriptions are shown in full, and the list's entities follow as a card.
            addDescription(list.getDescription(), false, true);
            addListBlock(list);
        } else {
            addDescription(item.getDescription(), false, true);
            addHtmlText(item.getText());
        }

        // Expands the freshly filled header over 750 ms.
        new ExpandAnimator(headerContainer, true, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).setDuration(750L).start();

        if (showComments && item.getLikes().containsKey("vk") && !item.getLikes().get("vk").isEmpty()) {
            ArrayList<String> vkUserIds = new ArrayList<>();
            for (Long vkId : item.getLikes().get("vk"))
                vkUserIds.add(vkId.toString());
            addImageGallery(vkUserIds);
        }
        // Added last, so the comments fragment sits below all other content and the scroll
        // listener registered with it can page it.
        addLoadMoreFragment(item.getCtype(), item.getId());

        shareView.setVisibility(View.VISIBLE);
        shareView.setSharedText(StringUtils.capitalizeFirst(item.getTitle()));
        shareView.setSharedUrl(item.getUrl());
        new ExpandAnimator(shareView, true).setDuration(250L).start();

        if (!TextUtils.isEmpty(item.getUrl())) {
            // Only items with a non-empty URL get the delayed runnable; the 500 ms delay lets the
            // screen settle first.
            new Handler().postDelayed(DetailItemRunnable.create(this, item), 500L);
        }
    }

    final void openFeedItem(KGApiFeedItem feedItem) {
        // Featured items with a URL open in an external viewer. Other items need both id and ctype
        // to open a new detail screen; otherwise nothing happens.
        if ("featureditem".equals(feedItem.getCtype()) && !TextUtils.isEmpty(feedItem.getItemUrl())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedItem.getItemUrl())));
            AppLog.trackActionWithValue("Recommendation opened", feedItem.getItemUrl());
        } else if (feedItem.getId() != null && feedItem.getCtype() != null) {
            startActivity(newIntent(this, feedItem));
            AppLog.trackActionWithValue("Recommendation opened", feedItem.getCtype() + "/" + feedItem.getId());
        }
    }

    final void startAppIndexing(final KGApiDetailedItem item) {
        if (isStarted()) {
            try {
                googleApiClient.connect();
                appIndexAction = Action.newAction(
                        Action.TYPE_VIEW,
                        StringUtils.capitalizeFirst(item.getTitle()),
                        Uri.parse(item.getUrl()),
                        Uri.parse(item.getUrl().replace("http://", "android-app://com.oblevio.android/http/"))
                );

                AppIndex.AppIndexApi.start(googleApiClient, appIndexAction);
            } catch (Exception exception) {
                // Nothing
            }
        }
    }

    @Override
    public void showDescription(final String htmlText, final boolean animate) {
        // Text-only mode: the menu falls back to default and the favorite button is detached from
        // the layout entirely.
        state = STATE_TEXT_CONTENT_VISIBLE;

        preloader.progressiveStop();
        if (animate) {
            preloader.animate().alpha(0F).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    preloader.setVisibility(View.INVISIBLE);
                }
            }).start();
        } else
            preloader.setVisibility(View.INVISIBLE);

        ((ViewGroup) favButton.getParent()).removeView(favButton);

        addHtmlText(htmlText);
    }

    @Override
    public void setTitleAndSubtitle(final String title, final String subtitle) {
        setTitle(title);
        collapsingToolbar.setTitle(title);
        // With a subtitle the title and gray subtitle are merged through an HTML string resource;
        // without one the plain title is shown.
        titleView.setText(subtitle != null ? Html.fromHtml(getString(R.string.html_feed_title, title, AppUtils.colorToHex(R.color.kg_gray_b7), subtitle)) : title);
    }

    @Override
    public void setImages(final Collection<String> imageUrls) {
        imagesAdapter.clear();
        imagesAdapter.addUrls(imageUrls);
        imagesAdapter.notifyDataSetChanged();

        // The indicator appears only for two or more pages; for example, one image gives a count
        // of 1 and the indicator stays GONE.
        pageIndicator.setVisibility(imagesAdapter.getCount() < 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTrailer(final String trailerUrl) {
        imagesAdapter.setTrailer(trailerUrl);
        imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFavoriteState(final boolean isFavorite, final boolean isEnabled) {
        favButton.setActivated(isFavorite);
        favButton.setEnabled(isEnabled);
        // Rebuilds the menu so the favorite item's add or remove title matches the new state.
        invalidateOptionsMenu();
    }

    @Override
    public void showMessage(@StringRes final int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoginRequest() {
        Dialogs.showLoginDialog(this);
    }

    private void returnToMainIfPushed() {
        // Only a push-launched screen that is the root of its task opens the main screen first, so
        // leaving it does not leave the app.
        if (isTaskRoot() && getIntent().getBooleanExtra(EXTRA_PUSH_INTENT, false))
            startActivity(MainActivity.newIntent(this));
    }

    /* Actions */

    @Override
    public void copyLink(final String url) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newUri(getContentResolver(), "URI", Uri.parse(url)));
        showMessage(R.string.msg_link_copied);
    }

    @Override
    public void shareText(final String targetPackage, final String text) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");

            // A null or empty package shows a chooser titled with the share label plus an
            // ellipsis; otherwise the intent is aimed at that package. Any exception, for example
            // no matching activity, shows a generic message.
            if (targetPackage == null || targetPackage.isEmpty())
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_action_share) + "\u2026"));
            else
                startActivity(AppUtils.setPackageIfInstalled(shareIntent, targetPackage));
        } catch (Exception exception) {
            showMessage(R.string.msg_unknown_exception);
        }
    }

    @Override
    public void openInBrowser(final String url) {
        Intent browserIntent = AppUtils.createShareChooser(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), getString(R.string.menu_action_open_browser));
        // createShareChooser may return null, and then nothing is started.
        if (browserIntent != null)
            startActivity(browserIntent);
    }

    @Override
    public void openMap(final KGApiPlace place, boolean navigate) {
        startActivity(MapActivity.newIntent(this, place, navigate));
    }

    @Override
    public void addCalendarEvent(final Date startDate, final Date endDate, final String summary, final String location, final String description) {
        startActivity(AppUtils.createCalendarIntent(startDate, endDate, summary, location, description));
    }

    @Override
    public void showDateChooser(List<KGDateRange> dates) {
        // The labels are built in the same order as dates, so the position chosen in the dialog
        // indexes the same KGDateRange in onDateSelected.
        CharSequence[] datesStr = new CharSequence[dates.size()];
        for (int i = 0; i < dates.size(); i++)
            datesStr[i] = dates.get(i).formatRange(AppPrefs.getInstance().getCityTimeZone());

        Dialogs.showCalendarChoiceDialog(this, datesStr, DetailListDialogListener.create(this, dates));
    }

    /**
     * pos must be a valid index into the list passed to showDateChooser; the raw list is cast back
     * to KGDateRange.
     */
    final void onDateSelected(List dates, final DialogInterface dialog, final int pos) {
        dialog.dismiss();
        KGDateRange dateRange = (KGDateRange) dates.get(pos);
        presenter.selectDateRange(dateRange);
    }

    /* Build details views */

    private void addDatesView(KGApiEvent event) {
        List<KGDateRange> dates = event.getDateRangesAfterNearest(true);
        // The schedule view is added only when at least one date range is returned.
        if (!dates.isEmpty()) {
            ScheduleView datesView = new ScheduleView(this);
            datesView.setDates(dates);
            datesView.setOnDateClickListener(DetailDateRangeListener.create(this));
            headerContainer.addView(datesView);
        }
    }

    final void selectDate(KGDateRange selectedRange) {
        presenter.selectDateRange(selectedRange);
    }

    private void addDescription(final String descriptionHtml, final boolean limitLines, final boolean stripNewlines) {
        // Newlines are removed before HTML parsing when requested. An empty result adds no view,
        // and a limited view stops at 15 lines with an end ellipsis.
        String description = StringUtils.trimString(descriptionHtml);
        if (stripNewlines)
            description = description.replaceAll("\n", "");

        if (!TextUtils.isEmpty(description)) {
            int padding = getResources().getDimensionPixelSize(R.dimen.margin_large);
            TextView textView = new TextView(DetailActivity.this);
            textView.setPadding(padding, 0, padding, 0);
            textView.setMaxLines(limitLines ? 15 : Integer.MAX_VALUE);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(description)));
            textView.setTextColor(getResources().getColor(R.color.kg_text_secondary));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            headerContainer.addView(textView);
        }
    }

    private void addTicketsBlock(KGApiEvent event) {
        // The price block is shown when the event is free or has a non-empty price string.
        if (event.isFreeEvent() || !TextUtils.isEmpty(event.getPrice())) {
            PriceView priceView = new PriceView(this);
            priceView.setFree(event.isFreeEvent());
            priceView.setPrice(event.getPrice());
            priceView.setTickets(event.getPartnerLinks());
            priceView.setOnBuyClickListener(DetailBuyClickListener.create(this));
            headerContainer.addView(priceView);
        }
    }

    final void openBuyTicket(final String link) {
        Intent ticketIntent = AppUtils.createShareChooser(this, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), getString(R.string.detail_buy_ticket));
        if (ticketIntent != null)
            startActivity(ticketIntent);
    }

    private void addEventAddress(KGApiEvent event) {
        addAddressBlock(event.getPlace(), event.getPlaceSummary());
    }

    private void addPlaceAddress(KGApiPlace place) {
        addAddressBlock(place, place.getPlaceSummary());
    }

    private void addAddressBlock(final KGApiPlace place, final String summary) {
        // A null place or an empty summary skips both the address card and its map. summary itself
        // is expected to be non-null.
        if (place == null || summary.isEmpty())
            return;

        AddressView addressView = new AddressView(DetailActivity.this, null, R.attr.cardViewStyle);
        addressView.setTitle(summary);
        addressView.setMetro(place.getSubway());
        addressView.setPhone(place.getPhone());
        addressView.setOnAddressClickListener(DetailAddressListener.create(this));
        contentContainer.addView(addressView, createCardLayoutParams());

        float latitude = place.getCoords().getLat();
        float longitude = place.getCoords().getLon();

        MapBackgroundView mapView = new MapBackgroundView(DetailActivity.this);
        mapView.setLocation(latitude, longitude);
        mapView.setAddressView(addressView);
        // Index 0 keeps maps behind existing background children, which is what showItem's partial
        // removal relies on.
        backgroundContainer.addView(mapView, 0);
    }

    final void onAddressClick() {
        presenter.showPlace();
    }

    private void addHtmlText(final String htmlText) {
        // The handler expands the card once an image in its text has loaded.
        final String text = StringUtils.trimString(htmlText).replaceAll("\n", "");
        if (!TextUtils.isEmpty(text)) {
            final ExpandableTextView expandableText = new ExpandableTextView(this, null, R.attr.cardViewStyle);

            ClickableTextHandler clickableHandler = new ClickableTextHandler(expandableText.getMainTextView(), getApplicationContext());
            clickableHandler.setListener(new ClickableTextHandler.OnImageLoadedListener() {
                @Override
                public void onImageLoaded() {
                    expandableText.expand();
                }
            });

            // The handler also serves as the image getter for Html.fromHtml, which is how image
            // loads can trigger the expand.
            expandableText.setMainText(Html.fromHtml(text.trim(), clickableHandler, null));
            contentContainer.addView(expandableText, createCardLayoutParams());
        }
    }

    private void addListBlock(final KGApiList apiList) {
        if (!apiList.getListEntities().isEmpty()) {
            ItemListCard itemListCard = new ItemListCard(this, null, R.attr.cardViewStyle);
            itemListCard.setItems(apiList.getListEntities());
            contentContainer.addView(itemListCard, createCardLayoutParams());
        }
    }

    private LinearLayout.LayoutParams createCardLayoutParams() {
        LinearLayout.LayoutParams resultParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every content card gets the same default left and right margin and fills the width.
        resultParams.leftMargin = resultParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_default);
        return resultParams;
    }

    protected void addImageGallery(final ArrayList<String> sources) {
        // Appended to the content container after the views already added; allowing state loss
        // lets it run after the state is saved.
        getSupportFragmentManager().beginTransaction().add(R.id.detail_content_container, LikesFragment.newInstance(sources)).commitAllowingStateLoss();
    }

    protected void addLoadMoreFragment(final String type, final Long id) {
        CommentsFragment commentsFragment = CommentsFragment.newInstance(type, id);
        getSupportFragmentManager().beginTransaction().add(R.id.detail_content_container, commentsFragment).commitAllowingStateLoss();
        // The listener of an earlier comments fragment is replaced by this fragment's.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(commentsScrollListener);
        commentsScrollListener = DetailScrollListener.create(this, commentsFragment);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(commentsScrollListener);
    }

    final void loadMoreIfAtBottom(final CommentsFragment commentsFragment) {
        // diff is 0 only when the last child's bottom lines up with the viewport's bottom edge.
        // For example, a bottom of 2400, height 1800 and scrollY 600 give 0 and load the next
        // page, while scrollY 599 gives 1 and does nothing.
        final View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        final int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (commentsFragment != null && diff == 0)
            commentsFragment.loadNextPage();
    }

}
