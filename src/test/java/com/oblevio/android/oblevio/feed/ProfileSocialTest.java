/*
 * Robolectric tests of the profile tab, social log-in and linking, and the friends tab, run
 * against the ApiServer that Host.api() returns. Each test first sets up server state directly
 * (issuing tokens, linking social accounts, favouring items), stores a token in AppPrefs and
 * presets the social sign-in through SocialSignIn. Only then does it create a MainActivity or
 * LoginActivity, drive its views by clicks and poll with Host.waitFor. Dialogs, toasts, popup
 * menus and started activities are read back through Robolectric shadows.
 */
package com.oblevio.android.oblevio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.Host;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.LoginActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.activity.RegisterActivity;
import com.oblevio.android.oblevio.activity.WebActivity;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.social.AuthInfo;
import com.oblevio.android.social.SocialAdapter.Provider;
import com.oblevio.android.social.SocialManager;
import com.vk.sdk.api.model.VKApiUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.api.ApiServer;
import stub.signin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class ProfileSocialTest {

    @Rule
    public final TestRule screens = Host.screens();

    /**
     * Presses the positive button of the most recently shown dialog; the cast fails unless that
     * dialog is an AppCompat AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Resolves a string resource through the Robolectric application, so the expected texts follow
     * the resources rather than copied literals.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void theProfileShowsTheUserAndTheirSettingsAndLogsOut() {
        View anonymous = FeedTest.tab(FeedTest.main(), ProfileFragment.class).getView();
        assertEquals(View.VISIBLE, anonymous.findViewById(R.id.profile_header_anon).getVisibility());
        // Toggling the editors'-choice setting while anonymous is expected to leave GCM disabled
        // in AppPrefs.
        anonymous.findViewById(R.id.settings_notify_editors_choice).performClick();
        assertFalse(AppPrefs.getInstance().isGcmEnabled());

        // The token, a saved city and a VKontakte uid are all stored before the MainActivity is
        // created, so the profile is built from a logged-in, linked state.
        AppPrefs.getInstance().setToken(Host.api().issueToken("reader@example.org"));
        AppPrefs.getInstance().saveCity("nsk", "Novosibirsk", "Asia/Novosibirsk", 55.03f, 82.92f);
        SocialManager.getInstance().saveUids(java.util.Map.of(Provider.VKontakte, "31"));
        MainActivity main = FeedTest.main();
        FeedTest.show(main, 5);
        View profile = FeedTest.tab(main, ProfileFragment.class).getView();
        // The server's profile sets screen_name to the part of the e-mail before the @, here
        // "reader", and the screen shows it as "@reader".
        Host.waitFor(() -> "@reader".equals(((TextView) profile.findViewById(R.id.profile_screen_name)).getText().toString()));
        // The profile's city is taken over.
        Host.waitFor(() -> "msk".equals(AppPrefs.getInstance().getCity()));

        profile.findViewById(R.id.settings_large_images).performClick();
        assertTrue(AppPrefs.getInstance().isLargeImages());
        profile.findViewById(R.id.settings_notify_comment_replies).performClick();
        // The switch reaches the server as a profile update, so the server-side profile map is
        // polled until push_comment_reply_notifications is no longer true.
        Host.waitFor(() -> !Boolean.TRUE.equals(Host.api().profileOf("reader@example.org").get("push_comment_reply_notifications")));
        profile.findViewById(R.id.profile_ad_info).performClick();
        // The ad-info entry is expected to start WebActivity with the advertisement URL from
        // resources in its param_url extra.
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(string(R.string.url_advertisement), ad.getStringExtra("param_url"));

        // Log-out asks for confirmation. Once it is confirmed, the session, the stored user name
        // and the VKontakte link are all expected to be cleared, and the anonymous header returns.
        profile.findViewById(R.id.profile_logout_button).performClick();
        confirm();
        Host.waitFor(() -> !ApiSession.isLoggedIn());
        assertNull(AppPrefs.getInstance().getUserName());
        assertFalse(SocialManager.getInstance().isConnected(Provider.VKontakte));
        Host.waitFor(() -> profile.findViewById(R.id.profile_header_anon).isShown());
    }

    @Test
    public void aCityChosenWhileTheProfileHasNoViewShowsInItsNextView() throws Exception {
        MainActivity main = FeedTest.main();
        ProfileFragment profile = FeedTest.tab(main, ProfileFragment.class);
        // Detaching destroys the fragment's view while the fragment stays in the manager, so the
        // city is chosen while there is no view to update. Re-attaching builds a new view that
        // must show the new city.
        main.getSupportFragmentManager().beginTransaction().detach(profile).commitNow();
        FeedTest.chooseCity(main, "spb", "Saint Petersburg", 59.94, 30.31);
        main.getSupportFragmentManager().beginTransaction().attach(profile).commitNow();
        assertEquals("Saint Petersburg", ((TextView) profile.getView().findViewById(R.id.settings_city_value)).getText().toString());
    }

    @Test
    public void aSocialLogInGetsTheAppTokenOffersSignUpToStrangersAndReportsACancel() {
        ApiServer server = Host.api();
        // The server knows one linked account, VK uid 808. The Facebook button is then pressed
        // with no Facebook account preset in SocialSignIn and ends in the auth-failure toast.
        server.linkSocialAccount(server.issueToken("vk.fan@example.org"), "vk", "808");
        LoginActivity login = Host.start(LoginActivity.class, new Intent());

        login.findViewById(R.id.login_facebook).performClick();
        Host.waitFor(() -> string(R.string.msg_social_auth_fail).equals(ShadowToast.getTextOfLatestToast()));

        // Twitter uid 909 is linked to nobody, so the server's auth route answers 400 on the uid
        // field. The app then offers sign-up, and confirming starts RegisterActivity with the
        // provider and the social data as extras.
        SocialSignIn.setAccount("twitter", "909", "tw-token", "tw-secret", "Stranger");
        login.findViewById(R.id.login_twitter).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        Intent signup = Host.nextActivity(login);
        assertEquals(RegisterActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals(Provider.Twitter, signup.getSerializableExtra("provider"));
        assertEquals("Stranger", ((AuthInfo) signup.getSerializableExtra("social_data")).getUsername());

        // VK uid 808 matches the linked user and "vk-token" satisfies the server's access_token
        // check, so auth returns a token and the login activity finishes logged in.
        SocialSignIn.setAccount("vk", "808", "vk-token", null, "Fan");
        login.findViewById(R.id.login_vk).performClick();
        Host.waitFor(login::isFinishing);
        assertTrue(ApiSession.isLoggedIn());
    }

    @Test
    public void theProfileLinksAndUnlinksAProviderAndReportsOneLinkedElsewhere() {
        ApiServer server = Host.api();
        // Facebook uid 1001 is linked to another user first, so the later attempt to link it here
        // gets a 409 from the server.
        server.linkSocialAccount(server.issueToken("first.owner@example.org"), "facebook", "1001");
        AppPrefs.getInstance().setToken(server.issueToken("linker2@example.org"));
        SocialSignIn.setAccount("vk", "2002", "vk-token", null, "Linker");
        MainActivity main = FeedTest.main();
        FeedTest.show(main, 5);
        View profile = FeedTest.tab(main, ProfileFragment.class).getView();

        // With a token already present, the server's auth route links the VK account to that user
        // and returns the same token rather than logging in afresh.
        profile.findViewById(R.id.settings_social_vk).performClick();
        Host.waitFor(() -> SocialManager.getInstance().isConnected(Provider.VKontakte));

        // A second click on a linked provider opens a popup menu. Its first item, invoked through
        // the shadow's listener, unlinks the account.
        profile.findViewById(R.id.settings_social_vk).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Host.waitFor(() -> !SocialManager.getInstance().isConnected(Provider.VKontakte));

        SocialSignIn.setAccount("facebook", "1001", "fb-token", null, "Taken");
        profile.findViewById(R.id.settings_social_fb).performClick();
        // The server's 409 for a uid held by another user is expected to show the already-linked
        // toast and leave Facebook unconnected.
        Host.waitFor(() -> string(R.string.msg_social_already_linked).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SocialManager.getInstance().isConnected(Provider.Facebook));
    }

    @Test
    public void theFriendsTabShowsWhatLinkedFriendsFavoured() {
        MainActivity first = FeedTest.main();
        FeedTest.show(first, 2);
        Host.waitFor(() -> FeedTest.tab(first, FriendsFragment.class).getView().findViewById(R.id.empty_login_button).isShown());

        ApiServer server = Host.api();
        String friendToken = server.issueToken("friend@example.org");
        // The friend is VK uid 7001 and favours event 101 directly on the server; the watcher who
        // logs in is VK uid 7000.
        server.linkSocialAccount(friendToken, "vk", "7001");
        server.favour(friendToken, "event", 101);
        String token = server.issueToken("watcher@example.org");
        server.linkSocialAccount(token, "vk", "7000");
        AppPrefs.getInstance().setToken(token);
        VKApiUser friend = new VKApiUser();
        friend.id = 7001;
        friend.first_name = "Ann";
        friend.last_name = "Lee";
        // The VK sign-in is put into a signed-in state with 7001 as its only friend. The server's
        // friends-likes route matches stored friend ids against the VK uid behind each favourite,
        // so only the friend's favourite of event 101 should come back.
        SocialSignIn.setAccount("vk", "7000", "vk-token", null, "Watcher");
        SocialSignIn.signIn("vk");
        SocialSignIn.setFriends("vk", List.of(friend));

        MainActivity main = FeedTest.main();
        FriendsFragment friends = FeedTest.tab(main, FriendsFragment.class);
        FeedTest.show(main, 2);
        // Until the uid is saved in SocialManager, the tab still offers the VK button, even though
        // the server already links uid 7000.
        Host.waitFor(() -> friends.getView().findViewById(R.id.empty_vk_button).isShown());
        // Linked now: the tab reloads on the news.
        SocialManager.getInstance().saveUids(java.util.Map.of(Provider.VKontakte, "7000"));
        AppBroadcasts.sendSocialsStatusChanged();
        Host.waitFor(() -> friends.getAdapter().getItemCount() == 1);
        RecyclerView list = friends.getView().findViewById(R.id.list_view);
        Host.waitFor(() -> list.getChildCount() == 1);
        // The row's user name joins the VK friend's first and last name, "Ann" and "Lee".
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.social_feed_username)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
