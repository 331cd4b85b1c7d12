/*
 * Twitter provider with SocialAdapter's defaults, including no friend list.
 */
package com.oblevio.android.social;

public class TwitterAdapter extends SocialAdapter
{
    public TwitterAdapter(SocialAdapter.Listener listener)
    {
        super(Provider.Twitter, listener);
    }
}
