/*
 * Runs a profile and settings screen: a header that switches between signed-in and anonymous
 * forms, notification switches, social-network buttons, a city row and a logout button. Every
 * click goes to the single onClick, which dispatches on view id; notification changes are sent as
 * a POST UserProfileRequest whose reply, like an ordinary profile load, lands in userCallback,
 * which saves the user, fills header and switches and starts a city sync when the server location
 * differs from the stored city. Local broadcasts for auth, social and city changes refresh the
 * matching parts, and connecting Google+ first passes through a GET_ACCOUNTS permission check.
 */
package com.oblevio.android.oblevio.feed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevio.android.R;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.callback.ApiCallback;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.request.CityRequest;
import com.oblevio.android.api.request.ApiRequest;
import com.oblevio.android.api.request.UserProfileRequest;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiUser;
import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;
import com.oblevio.android.oblevio.dialogs.CitySelectDialog;
import com.oblevio.android.oblevio.fragments.BaseScreenFragment;
import com.oblevio.android.oblevio.activity.LoginActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.activity.WebActivity;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.SocialAdapter;
import com.oblevio.android.social.SocialManager;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends BaseScreenFragment implements View.OnClickListener {
    private View headerAuth, headerAnon;
    private TextView displayName, screenName, cityValue;
    private CircleImageView avatar;
    private Button loginButton;
    private TextView logoutButton;
    private SwitchCompat largeImagesSwitch;
    private SwitchCompat favoriteEventsSwitch;
    private SwitchCompat favoritePlacesSwitch;
    private SwitchCompat commentRepliesSwitch;
    private SwitchCompat editorsChoiceSwitch;
    private View socialContainer;
    private ImageButton vkButton, gpButton, twButton, fbButton;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance outlives its views: fields set in onCreate persist, while view
        // fields are nulled in onDestroyView and looked up again in the next onViewCreated, which
        // is why the callbacks below check isAdded or null.
        setRetainInstance(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AUTH_STATUS_CHANGED");
        intentFilter.addAction("ACTION_SOCIALS_STATUS_CHANGED");
        intentFilter.addAction("ACTION_CITY_CHANGED");
        // One receiver handles all three actions until onDestroy unregisters it, so it can fire
        // while no view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(profileReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerAuth = view.findViewById(R.id.profile_header_auth);
        headerAnon = view.findViewById(R.id.profile_header_anon);
        displayName = (TextView) view.findViewById(R.id.profile_display_name);
        screenName = (TextView) view.findViewById(R.id.profile_screen_name);
        cityValue = (TextView) view.findViewById(R.id.settings_city_value);
        avatar = (CircleImageView) view.findViewById(R.id.profile_avatar);
        loginButton = (Button) view.findViewById(R.id.profile_login_button);
        logoutButton = (TextView) view.findViewById(R.id.profile_logout_button);
        largeImagesSwitch = (SwitchCompat) view.findViewById(R.id.settings_large_images);
        favoriteEventsSwitch = (SwitchCompat) view.findViewById(R.id.settings_notify_favorite_events);
        favoritePlacesSwitch = (SwitchCompat) view.findViewById(R.id.settings_notify_favorite_places);
        commentRepliesSwitch = (SwitchCompat) view.findViewById(R.id.settings_notify_comment_replies);
        editorsChoiceSwitch = (SwitchCompat) view.findViewById(R.id.settings_notify_editors_choice);
        socialContainer = view.findViewById(R.id.settings_social_container);
        vkButton = (ImageButton) view.findViewById(R.id.settings_social_vk);
        gpButton = (ImageButton) view.findViewById(R.id.settings_social_gp);
        twButton = (ImageButton) view.findViewById(R.id.settings_social_tw);
        fbButton = (ImageButton) view.findViewById(R.id.settings_social_fb);
        View cityView = view.findViewById(R.id.settings_city);
        TextView adInfo = (TextView) view.findViewById(R.id.profile_ad_info);
        // Only the city and image-size settings come from preferences here; the notification
        // switches get their state from userCallback.
        cityValue.setText(AppPrefs.getInstance().getCityTitle());
        largeImagesSwitch.setChecked(AppPrefs.getInstance().isLargeImages());

        View.OnTouchListener ignoreMoveListener = MoveTouchListener.getInstance();
        // Only the five switches get the shared move-consuming listener; buttons and the city row
        // keep normal touch handling, and a tap on a switch still reaches onClick.
        largeImagesSwitch.setOnTouchListener(ignoreMoveListener);
        favoriteEventsSwitch.setOnTouchListener(ignoreMoveListener);
        favoritePlacesSwitch.setOnTouchListener(ignoreMoveListener);
        commentRepliesSwitch.setOnTouchListener(ignoreMoveListener);
        editorsChoiceSwitch.setOnTouchListener(ignoreMoveListener);

        // The fragment is the click listener for all thirteen views, so onClick needs a case for
        // each id it should react to.
        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        largeImagesSwitch.setOnClickListener(this);
        favoriteEventsSwitch.setOnClickListener(this);
        favoritePlacesSwitch.setOnClickListener(this);
        commentRepliesSwitch.setOnClickListener(this);
        editorsChoiceSwitch.setOnClickListener(this);
        vkButton.setOnClickListener(this);
        gpButton.setOnClickListener(this);
        twButton.setOnClickListener(this);
        fbButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
        adInfo.setOnClickListener(this);
        // Passing false sets the header without a network request; for an anonymous user the views
        // are still filled from the session.
        updateAuthState(false);
    }

    // Consumes drag gestures so the switches only toggle on tap.
    static boolean isMoveEvent(View view, MotionEvent motionEvent) {
        // Any other action returns false, so down and up events fall through to the switch's own
        // handling.
        return motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Each time the page is shown a signed-in profile is fetched again and the social
            // icons are redrawn from the current link state.
            updateAuthState(true);
            updateSocialIcons();
        }
        // Logged whenever visibility changes, shown or hidden.
        AppLog.trackScreen("User Profile Screen");
    }

    @Override
    public void onDestroyView() {
        // Drops references into the destroyed hierarchy while the retained instance lives on.
        displayName = null;
        screenName = null;
        cityValue = null;
        avatar = null;
        logoutButton = null;
        largeImagesSwitch = null;
        favoriteEventsSwitch = null;
        favoritePlacesSwitch = null;
        commentRepliesSwitch = null;
        editorsChoiceSwitch = null;
        vkButton = null;
        gpButton = null;
        twButton = null;
        fbButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(profileReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One POST request is built per click; only the notification cases set a flag on it and
        // send it, the other cases leave it unused.
        final UserProfileRequest request = new UserProfileRequest();
        request.setRequestType(ApiRequest.HttpMethod.POST);
        switch (v.getId()) {
            case R.id.profile_login_button:
                if (!ApiSession.isLoggedIn()) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
                break;
            case R.id.settings_city:
                if (ApiManager.isNetworkAvailable(getContext())) {
                    DialogFragment fragment = new CitySelectDialog();
                    // Request code 104 ties this dialog to the check in onActivityResult, which
                    // applies the picked city.
                    fragment.setTargetFragment(this, 104);
                    fragment.show(getFragmentManager(), CitySelectDialog.class.getSimpleName());
                } else {
                    // Offline, only a toast is shown and no dialog opens.
                    Toast.makeText(getContext(), R.string.msg_offline, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.settings_large_images:
                // Stored locally and announced by broadcast; nothing is sent to the server for
                // this switch.
                AppPrefs.getInstance().setLargeImages(((SwitchCompat) v).isChecked());
                AppBroadcasts.sendImageSizeChanged();
                break;
            case R.id.settings_social_vk:
                handleSocialClick(vkButton, SocialAdapter.Provider.VKontakte);
                break;
            case R.id.settings_social_gp:
                handleSocialClick(gpButton, SocialAdapter.Provider.GooglePlus);
                break;
            case R.id.settings_social_tw:
                handleSocialClick(twButton, SocialAdapter.Provider.Twitter);
                break;
            case R.id.settings_social_fb:
                handleSocialClick(fbButton, SocialAdapter.Provider.Facebook);
                break;
            case R.id.settings_notify_favorite_events:
                request.setFavoriteEventNotifications(((SwitchCompat) v).isChecked());
                // On success the reply goes through userCallback, which re-applies every switch
                // from the returned user.
                getApi().execute(request, userCallback);
                break;
            case R.id.settings_notify_favorite_places:
                request.setPlaceNotifications(((SwitchCompat) v).isChecked());
                getApi().execute(request, userCallback);
                break;
            case R.id.settings_notify_comment_replies:
                request.setCommentReplyNotifications(((SwitchCompat) v).isChecked());
                getApi().execute(request, userCallback);
                break;
            case R.id.settings_notify_editors_choice:
                // Signed in, the flag goes to the server; anonymous, it is kept as a local GCM
                // preference, which userCallback reads back for this switch whenever no one is
                // signed in.
                if (ApiSession.isLoggedIn()) {
                    request.setEditorsChoiceNotifications(((SwitchCompat) v).isChecked());
                    getApi().execute(request, userCallback);
                } else {
                    AppPrefs.getInstance().setGcmEnabled(((SwitchCompat) v).isChecked());
                }
                break;
            case R.id.profile_ad_info:
                startActivity(WebActivity.createIntent(getContext(), getString(R.string.url_advertisement),
                        getString(R.string.settings_info_ad), null, false));
                break;
            case R.id.profile_logout_button:
                if (ApiSession.isLoggedIn()) {
                    // The logout button is visible only when signed in, and the check here repeats
                    // that rule.
                    Dialogs.showLogoutDialog(getHostActivity());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for code 104 that carries a city_obj extra applies a city; cancels and
        // results without the extra change nothing.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("city_obj")) {
                final KGApiCity city = (KGApiCity) data.getSerializableExtra("city_obj");
                applyCity(city);
            }
        }
    }

    /**
     * Three cases: signed out, nothing happens; provider not linked, Google+ goes through the
     * permission check and any other provider flashes its button and asks MainActivity to connect;
     * provider linked, a one-item popup offers removal, and picking it flashes the button and asks
     * MainActivity to disconnect. The flashing lasts until updateSocialIcons clears it.
     */
    private void handleSocialClick(final ImageButton button, final SocialAdapter.Provider provider) {
        if (!ApiSession.isLoggedIn()) {
            return;
        }
        if (!SocialManager.getInstance().isConnected(provider)) {
            if (SocialAdapter.Provider.GooglePlus.equals(provider)) {
                requestAccountsPermission();
            } else {
                button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flashing));
                ((MainActivity) getActivity()).connectSocial(provider);
            }
        } else {
            PopupMenu popup = new PopupMenu(getActivity(), button);
            popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.social_remove);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    button.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flashing));
                    ((MainActivity) getActivity()).disconnectSocial(provider);
                    return true;
                }
            });
            popup.show();
        }
    }

    private void updateAuthState(boolean updateProfile) {
        // Does nothing while detached, since the views may be gone.
        if (isAdded()) {
            if (ApiSession.isLoggedIn()) {
                headerAnon.setVisibility(View.GONE);
                headerAuth.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.VISIBLE);
                if (updateProfile) {
                    final UserProfileRequest request = new UserProfileRequest();
                    // With updateProfile true a fresh profile is fetched; false only switches the
                    // visible header.
                    getApi().execute(request, userCallback);
                }
            } else {
                headerAnon.setVisibility(View.VISIBLE);
                headerAuth.setVisibility(View.GONE);
                logoutButton.setVisibility(View.GONE);
                // Signed out, a user built from the session is passed straight to userCallback,
                // filling the views with no request.
                userCallback.onRequestSuccess(KGApiUser.createFromSession());
            }
            // Social buttons are offered only to signed-in users, matching the early return in
            // handleSocialClick.
            socialContainer.setVisibility(!ApiSession.isLoggedIn() ? View.GONE : View.VISIBLE);
        }
    }

    private void updateSocialIcons() {
        if (isAdded()) {
            // Clearing animations ends any flashing begun by a connect or disconnect click; each
            // icon is then drawn active or inactive from its provider's link state.
            vkButton.clearAnimation();
            gpButton.clearAnimation();
            twButton.clearAnimation();
            fbButton.clearAnimation();
            vkButton.setImageDrawable(getResources().getDrawable(SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte) ?
                    R.drawable.social_profile_vk_active : R.drawable.social_profile_vk_inactive));
            gpButton.setImageDrawable(getResources().getDrawable(SocialManager.getInstance().isConnected(SocialAdapter.Provider.GooglePlus) ?
                    R.drawable.social_profile_gp_active : R.drawable.social_profile_gp_inactive));
            twButton.setImageDrawable(getResources().getDrawable(SocialManager.getInstance().isConnected(SocialAdapter.Provider.Twitter) ?
                    R.drawable.social_profile_tw_active : R.drawable.social_profile_tw_inactive));
            fbButton.setImageDrawable(getResources().getDrawable(SocialManager.getInstance().isConnected(SocialAdapter.Provider.Facebook) ?
                    R.drawable.social_profile_fb_active : R.drawable.social_profile_fb_inactive));
        }
    }

    private void checkCityChange(final String cityName) {
        // A city request is sent only when the server location differs from the stored city; on
        // success the city is applied the same way as a dialog choice, and on error it is only
        // logged.
        if (!AppPrefs.getInstance().getCity().equals(cityName)) {
            CityRequest request = new CityRequest(cityName);
            getApi().execute(request, new ErrorMappingCallback<KGApiCity>() {
                @Override
                public void onResult(KGApiCity city, KGApiError error) {
                    if (error == null) {
                        applyCity(city);
                    } else {
                        AppLog.error(getString(R.string.ANAL_FAIL_CITY_LIST_LOAD_CODE), error.getCode(), error.getMessage());
                    }
                }
            });
        }
    }

    private void applyCity(KGApiCity city) {
        // Shared by the city dialog result and the server-location sync, so both paths select and
        // log a city the same way.
        AppUtils.onCitySelected(getHostActivity(), city);
        AppLog.trackAction(String.format("City select: %s", city.getTitle()));
    }

    private void requestAccountsPermission() {
        // Already granted connects at once; otherwise the system request with code 1 is answered
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.GET_ACCOUNTS) ==
                PackageManager.PERMISSION_GRANTED) {
            connectGooglePlus();
        } else {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 with at least one result: granted connects Google+; denied with a rationale shows
        // an explanatory dialog; denied without one, as when the user chose not to be asked again,
        // does nothing.
        if (requestCode == 1 && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectGooglePlus();
            } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                Dialogs.showPermissionDialog(getHostActivity(), R.string.dlg_permission_accounts, PermissionDialogListener.create(this));
            }
        }
    }

    final void onPermissionDialogClick(DialogInterface dialog, int which) {
        // Only the negative button starts the permission check again; every button dismisses the
        // dialog.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            requestAccountsPermission();
        }
        dialog.dismiss();
    }

    private void connectGooglePlus() {
        // The flashing runs until updateSocialIcons clears it, for example after a social status
        // broadcast.
        gpButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.flashing));
        ((MainActivity) getActivity()).connectSocial(SocialAdapter.Provider.GooglePlus);
    }

    private BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_AUTH_STATUS_CHANGED":
                    // An auth change redraws the header and, when signed in, reloads the profile.
                    updateAuthState(true);
                    break;
                case "ACTION_SOCIALS_STATUS_CHANGED":
                    updateSocialIcons();
                    break;
                case "ACTION_CITY_CHANGED":
                    // cityValue is null between onDestroyView and the next onViewCreated, which
                    // shows the stored city.
                    if (cityValue != null)
                        cityValue.setText(AppPrefs.getInstance().getCityTitle());
                    break;
            }
        }
    };

    /**
     * Receives both profile loads and notification updates. On success the city sync and the
     * saving of name, nickname and avatar run even while detached; only the view updates require
     * isAdded.
     */
    private ApiCallback<KGApiUser> userCallback = new ErrorMappingCallback<KGApiUser>() {
        @Override
        public void onResult(KGApiUser user, KGApiError error) {
            if (error == null) {
                checkCityChange(user.getLocation());
                AppPrefs.getInstance().saveUser(user.getName(), user.getNickname(), user.getAvatar());
                if (isAdded()) {
                    displayName.setText(user.getName());
                    // A nickname of abc is shown as @abc.
                    screenName.setText(String.format("@%s", user.getNickname()));
                    // An empty or null avatar URL shows the placeholder drawable instead of
                    // loading an image.
                    if (!TextUtils.isEmpty(user.getAvatar())) {
                        ImageLoader.loadImage(avatar, user.getAvatar(), R.drawable.placeholder_avatar);
                    } else {
                        avatar.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_avatar));
                    }
                    favoriteEventsSwitch.setChecked(user.isPushNotificationsFavoriteEvent());
                    favoritePlacesSwitch.setChecked(user.isPushNotificationsPlace());
                    commentRepliesSwitch.setChecked(user.isPushNotificationsCommentReply());
                    // The editors-choice switch reads the server flag when signed in and the local
                    // GCM preference otherwise, matching how onClick stores it; the other three
                    // switches are hidden when signed out.
                    editorsChoiceSwitch.setChecked(ApiSession.isLoggedIn() ? user.isPushNotificationsEditorsChoice() : AppPrefs.getInstance().isGcmEnabled());
                    favoriteEventsSwitch.setVisibility(ApiSession.isLoggedIn() ? View.VISIBLE : View.GONE);
                    favoritePlacesSwitch.setVisibility(ApiSession.isLoggedIn() ? View.VISIBLE : View.GONE);
                    commentRepliesSwitch.setVisibility(ApiSession.isLoggedIn() ? View.VISIBLE : View.GONE);
                }
            } else {
                AppLog.error("Failed to load user profile: %s", error.getMessage());
                // On error the user built from the session is passed to onSuccess in place of the
                // server's.
                onSuccess(KGApiUser.createFromSession());
            }
        }
    };
}
