/*
 * POSTs a list of friends to user/social-friends/vk/ with the stored token and reads the answer in
 * pages.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.paging.PagedResponse;

import java.util.List;

public class VkFriendsRequest extends PagedRequest<PagedResponse.SocialLikePage> {

    public VkFriendsRequest(List<String> friends) {
        super(PagedResponse.SocialLikePage.class, "user/social-friends/vk");
        setRequestType(HttpMethod.POST);
        // The whole list goes out as one field through its toString(), e.g. [1, 2] for a standard
        // Java list.
        putFormField("friends", friends);
        setAuthorization(true);
    }
}
