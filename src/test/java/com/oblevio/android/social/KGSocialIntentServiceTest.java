/*
 * Robolectric test of KGSocialIntentService: with an app token stored and a VK account signed in
 * through SocialSignIn, handling an empty intent links that account to the user. SocialSignIn is
 * cleared after each test.
 */
package com.oblevio.android.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.oblevio.android.Host;
import com.oblevio.android.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.signin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class KGSocialIntentServiceTest {

    @After
    public void signOut() {
        SocialSignIn.clear();
    }

    @Test
    public void afterALogInTheSignedInSocialAccountIsLinkedToTheUser() {
        AppPrefs.getInstance().setToken(Host.api().issueToken("linker@example.org"));
        SocialSignIn.setAccount("vk", "9001", "vk-token", null, "Linker");
        SocialSignIn.signIn("vk");

        // onHandleIntent is called directly on the created service, so its work runs on the test
        // thread and has finished when the call returns.
        Robolectric.buildService(KGSocialIntentService.class).create().get().onHandleIntent(new Intent());

        assertTrue(SocialManager.getInstance().isConnected(SocialAdapter.Provider.VKontakte));
        // Twitter was never signed in, so only VKontakte may end up connected.
        assertFalse(SocialManager.getInstance().isConnected(SocialAdapter.Provider.Twitter));
    }
}
