/*
 * Paged list contract with an extra call that shows VK users.
 */
package com.oblevio.android.oblevio;

import com.vk.sdk.api.model.VKApiUser;

import java.util.List;

public interface FriendsView extends PagedListView {

    // Actions

    void showFriends(List<VKApiUser> users);
}
