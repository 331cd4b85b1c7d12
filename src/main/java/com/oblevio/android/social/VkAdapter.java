package com.oblevio.android.social;

public class VkAdapter extends SocialAdapter
{
    public VkAdapter(SocialAdapter.Listener listener)
    {
        super(Provider.VKontakte, listener);
    }

    /**
     * VK's friend list is the one the app uses (FriendsLoader).
     */
    @Override
    protected boolean hasFriendList()
    {
        // Turns on fetchFriends and fetchUsers; without it both answer ERROR_NOT_SUPPORTED.
        return true;
    }
}
