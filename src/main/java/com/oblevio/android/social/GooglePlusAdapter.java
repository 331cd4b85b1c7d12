/*
 * Google+ provider with SocialAdapter's defaults, including no friend list.
 */
package com.oblevio.android.social;

public class GooglePlusAdapter extends SocialAdapter
{
    public GooglePlusAdapter(SocialAdapter.Listener listener)
    {
        super(Provider.GooglePlus, listener);
    }
}
