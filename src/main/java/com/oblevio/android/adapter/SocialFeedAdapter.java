/*
 * Builds the social-like rows of a feed, where every row uses the same layout. Each holder is
 * given the user list and listener held when it is created. setUsers and setListener replace those
 * references, so both should be called before holders are made.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.oblevio.android.R;
import com.oblevio.android.ui.holder.SocialLikeViewHolder;
import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.List;

public class SocialFeedAdapter extends BaseItemAdapter {
    private List<VKApiUser> users = new ArrayList<>();
    private ItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSocialHolder(parent, viewType);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setUsers(List<VKApiUser> users) {
        // Replaces the reference without copying or notifying; holders already created keep the
        // old list.
        this.users = users;
    }

    public SocialLikeViewHolder createSocialHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SocialLikeViewHolder(inflater.inflate(R.layout.item_social_feed, parent, false), users, listener);
    }

}
