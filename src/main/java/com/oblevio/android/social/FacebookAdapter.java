/*
 * Facebook provider with SocialAdapter's defaults, including no friend list.
 */
package com.oblevio.android.social;

public class FacebookAdapter extends SocialAdapter
{
    public FacebookAdapter(SocialAdapter.Listener listener)
    {
        super(Provider.Facebook, listener);
    }
}
