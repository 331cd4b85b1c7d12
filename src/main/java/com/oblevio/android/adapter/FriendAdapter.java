/*
 * Shows VK friends as a name and a round avatar. A null user, which the base getItem returns for a
 * null list entry or an out-of-range position, is drawn as an empty slot. That slot shows one of
 * two placeholder images chosen by the parity of its position.
 */
package com.oblevio.android.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.util.ImageLoader;
import com.vk.sdk.api.model.VKApiUser;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendAdapter extends BaseItemAdapter<VKApiUser, FriendAdapter.FriendViewHolder> {

    public class FriendViewHolder extends BaseViewHolder<VKApiUser> {

        public TextView nameView;
        public CircleImageView avatarView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.friend_name);
            avatarView = (CircleImageView)itemView.findViewById(R.id.friend_image);
        }

        @Override
        public void bind(VKApiUser item, int position) {
            bindUser(item, position);
        }

        public void bindUser(VKApiUser user, int position) {
            // Even positions use placeholder_friend_1 and odd ones placeholder_friend_2, so
            // positions 0, 1, 2 show 1, 2, 1. The name is cleared so a reused row shows no old
            // text.
            if (user == null) {
                nameView.setText(null);
                avatarView.setImageDrawable(itemView.getResources()
                        .getDrawable(position % 2 == 0 ? R.drawable.placeholder_friend_1 :
                                R.drawable.placeholder_friend_2));
            }
            else {
                // The name is first_name and last_name joined by one space.
                nameView.setText(String.format("%s %s", user.first_name, user.last_name));
                final String url = user.photo_100;
                // An empty or null photo_100 shows the avatar placeholder instead of starting a
                // load, which also replaces any image from a reused row.
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.loadImage(avatarView, url, R.drawable.placeholder_avatar);
                }
                else {
                    avatarView.setImageDrawable(getContext().getResources()
                            .getDrawable(R.drawable.placeholder_avatar));
                }
            }
        }
    }

    public FriendViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friend, parent, false);
        return new FriendViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
