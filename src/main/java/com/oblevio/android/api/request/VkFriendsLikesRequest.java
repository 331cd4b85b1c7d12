/*
 * Pages through likes by the user's social friends at user/social-friends-likes/vk/, sending the
 * stored token.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

public class VkFriendsLikesRequest extends PagedRequest<PagedResponse.SocialLikePage> {
    public VkFriendsLikesRequest() {
        super(PagedResponse.SocialLikePage.class, "user/social-friends-likes/vk");
        setAuthorization(true);
    }
}
