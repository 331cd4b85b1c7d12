package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.oblevio.android.R;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.adapter.FragmentTabAdapter;
import com.oblevio.android.api.callback.SocialLinkCallback;
import com.oblevio.android.api.callback.SocialProfilesCallback;
import com.oblevio.android.api.callback.SocialUnbindCallback;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.request.SocialAccountRequests;
import com.oblevio.android.gcm.KGGcmRegistrationIntentService;
import com.oblevio.android.oblevio.feed.FavoritesFragment;
import com.oblevio.android.oblevio.feed.FeedFragment;
import com.oblevio.android.oblevio.feed.FriendsFragment;
import com.oblevio.android.oblevio.feed.ListsFragment;
import com.oblevio.android.oblevio.feed.MapFragment;
import com.oblevio.android.oblevio.feed.ProfileFragment;
import com.oblevio.android.oblevio.fragments.BaseScreenFragment;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialListener;
import com.oblevio.android.social.SocialManager;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.views.DynamicViewPager;
import com.vk.sdk.api.model.VKApiUser;

import java.util.List;

/**
 * The main screen: a search header, the tabs in a pager that does not swipe, and the bottom
 * navigation that switches them. Opened from the splash, which it fades from, or straight, when
 * the splash's work was skipped.
 */
public class MainActivity extends BaseActivity implements SocialAuthListener, SocialListener {

    private static final String EXTRA_WITH_SPLASH = "with_splash";

    private DynamicViewPager pager;
    private FragmentTabAdapter tabs;
    private ViewGroup navigation;
    private TextView cityOffer;

    private SocialAdapter.Provider connecting;
    private AuthInfo connectedInfo;

    public static Intent createIntent(Context context) {
        return createIntentWithOption(context, true);
    }

    public static Intent createIntentWithOption(Context context, boolean withSplash) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_WITH_SPLASH, withSplash);
    }

    /**
     * Returns to the running main screen, or starts one, closing the screens above it.
     */
    public static Intent newIntent(Context context) {
        return createIntentWithOption(context, false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getIntent().getBooleanExtra(EXTRA_WITH_SPLASH, false)) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.main_header).setOnClickListener(MainClickListener.create(this));
        cityOffer = findViewById(R.id.main_city_offer);

        tabs = new FragmentTabAdapter(getSupportFragmentManager());
        tabs.addFragment(FeedFragment.newInstance(), getString(R.string.tab_feed));
        tabs.addFragment(ListsFragment.newInstance(), getString(R.string.tab_lists));
        tabs.addFragment(FriendsFragment.newInstance(), getString(R.string.tab_friends));
        tabs.addFragment(MapFragment.newInstance(), getString(R.string.tab_map));
        tabs.addFragment(FavoritesFragment.newInstance(), getString(R.string.tab_favorites));
        tabs.addFragment(ProfileFragment.newInstance(), getString(R.string.tab_profile));

        pager = findViewById(R.id.main_pager);
        pager.setOffscreenPageLimit(tabs.getCount());
        pager.setAdapter(tabs);

        navigation = findViewById(R.id.main_navigation);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < tabs.getCount(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_main_navigation, navigation, false);
            item.setText(tabs.getPageTitle(i));
            item.setOnClickListener(MainMenuClickListener.create(this));
            navigation.addView(item);
        }
        navigation.getChildAt(pager.getCurrentItem()).setSelected(true);

        SocialManager.getInstance().dispatchCreate(this, savedInstanceState);
        // Registers the device for push once the app has started.
        if (savedInstanceState == null) {
            startService(KGGcmRegistrationIntentService.newIntent(this));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocialManager.getInstance().dispatchStart(this);
    }

    @Override
    protected void onStop() {
        SocialManager.getInstance().dispatchStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SocialManager.getInstance().removeSocialListener(this);
        SocialManager.getInstance().dispatchDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SocialManager.getInstance().dispatchNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SocialManager.getInstance().dispatchSaveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tab on screen may take Back first, e.g. to close a panel.
     */
    @Override
    public void onBackPressed() {
        Fragment current = tabs.findFragment(pager, pager.getCurrentItem());
        if (current instanceof BaseScreenFragment && !((BaseScreenFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A bottom navigation item: shows its tab.
     */
    final void onMenuClick(View view) {
        int index = navigation.indexOfChild(view);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            navigation.getChildAt(i).setSelected(i == index);
        }
        hideFloatingViews();
        pager.setCurrentItem(index, false);
    }

    /**
     * The search header: opens the search.
     */
    final void onHeaderClick(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    final void onCityClick(KGApiCity city, View view) {
        hideFloatingViews();
        AppUtils.onCitySelected(this, city);
    }

    /**
     * Offers to switch to a city the user is found in.
     */
    public void offerCityChange(KGApiCity city) {
        cityOffer.setText(getString(R.string.main_city_offer, city.getTitle()));
        cityOffer.setOnClickListener(MainCityClickListener.create(this, city));
        cityOffer.setVisibility(View.VISIBLE);
    }

    /**
     * Signs in with the provider, then links its account to the user.
     */
    public void connectSocial(SocialAdapter.Provider provider) {
        connecting = provider;
        SocialManager.getInstance().addSocialListener(this);
        SocialManager.getInstance().login(provider);
    }

    public void disconnectSocial(SocialAdapter.Provider provider) {
        getApiClient().execute(new SocialAccountRequests.SocialAccountDeleteRequest(provider), new SocialUnbindCallback(this, provider));
    }

    @Override
    public void onUserInfoUpdated(SocialAdapter.Provider type, boolean isAuthorized, AuthInfo info) {
        if (type == connecting) {
            SocialManager.getInstance().removeSocialListener(this);
            connectedInfo = isAuthorized ? info : null;
            // The provider may answer on its own thread.
            runOnUiThread(MainAuthCompletedRunnable.create(this));
        }
    }

    @Override
    public void onFriendsLoaded(SocialAdapter.Provider type, List<VKApiUser> friends, KGApiError error) {
    }

    /**
     * A linked account is read back from the server, so the screens see it as connected.
     */
    @Override
    public void onAuthCompleted() {
        final SocialAdapter.Provider provider = connecting;
        connecting = null;
        if (connectedInfo == null) {
            Toast.makeText(this, R.string.msg_social_auth_fail, Toast.LENGTH_SHORT).show();
            AppBroadcasts.sendSocialsStatusChanged();
            return;
        }
        getApiClient().execute(new SocialAccountRequests.SocialAccountLinkRequest(provider, connectedInfo), new SocialLinkCallback(this, provider) {
            @Override
            protected void onSuccess(Void result) {
                getApiClient().execute(new SocialAccountRequests.SocialAccountListRequest(), new SocialProfilesCallback());
            }
        });
    }

    public void hideFloatingViews() {
        cityOffer.setVisibility(View.GONE);
    }

    public void hideBottomNavigation(boolean animate) {
        moveNavigation(navigation.getHeight(), animate);
    }

    public void showBottomNavigation(boolean animate) {
        moveNavigation(0, animate);
    }

    private void moveNavigation(float translation, boolean animate) {
        if (animate) {
            navigation.animate().translationY(translation).start();
        } else {
            navigation.setTranslationY(translation);
        }
    }
}
