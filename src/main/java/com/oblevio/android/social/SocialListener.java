/*
 * Receives each social provider's sign-in state and profile, and its loaded friend lists or
 * errors, from SocialManager.
 */
package com.oblevio.android.social;

import com.oblevio.android.api.model.json.KGApiError;
import com.vk.sdk.api.model.VKApiUser;

import java.util.List;

public interface SocialListener
{
    void onUserInfoUpdated(SocialAdapter.Provider type, boolean isAuthorized,  AuthInfo info);
    void onFriendsLoaded(SocialAdapter.Provider type, List<VKApiUser> friends,  KGApiError error);
}
