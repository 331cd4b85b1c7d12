/*
 * Shows one social like: who liked which object, when, and a secondary line about the object.
 * bindLike fills the text from the KGApiSocialLike. It then looks up the liker in the VKApiUser
 * list handed to the constructor to show a name and avatar. Finally it sets a
 * SocialLikeClickListener that brings taps back to onItemClick and on to the ItemClickListener.
 */
package com.oblevio.android.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.api.model.json.KGApiSocialLike;
import com.oblevio.android.oblevio.ObleVioApp;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.util.ImageLoader;
import com.oblevio.android.util.StringUtils;
import com.vk.sdk.api.model.VKApiUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SocialLikeViewHolder extends BaseItemAdapter.BaseViewHolder {

    /**
     * The list is held by reference and searched on every bind, so users added to it later are
     * found on the next bind.
     */
    private List<VKApiUser> users;

    private BaseItemAdapter.ItemClickListener listener;

    private TextView usernameView, timeView, objectNameView, objectCommonView;
    private CircleImageView avatarView;

    @Override
    public void bind(Object item, int pos) {
        bindLike((KGApiSocialLike) item, pos);
    }

    public SocialLikeViewHolder(View itemView, List<VKApiUser> users, BaseItemAdapter.ItemClickListener listener) {
        super(itemView);

        this.users = users;
        this.listener = listener;

        usernameView = (TextView) itemView.findViewById(R.id.social_feed_username);
        timeView = (TextView) itemView.findViewById(R.id.social_feed_time);
        objectNameView = (TextView) itemView.findViewById(R.id.social_feed_objectname);
        objectCommonView = (TextView) itemView.findViewById(R.id.social_feed_objectcommon);
        avatarView = (CircleImageView) itemView.findViewById(R.id.social_feed_image);
    }

    public void bindLike(KGApiSocialLike like, int position) {
        VKApiUser user = null;

        // The raw social user id is shown first and is replaced by the full name only if a
        // matching user is found below.
        usernameView.setText(like.getSocialUserId().toString());
        // The like's date is formatted in the city time zone stored in AppPrefs.
        timeView.setText(DateUtils.formatDayMonthTime(like.getDate(), AppPrefs.getInstance().getCityTimeZone()));

        objectNameView.setText(StringUtils.capitalizeFirst(like.getObject().getTitle()));

        String common;
        // Lists get the feed_filter_lists string, and other objects get their place title when
        // they have a place. When neither applies, the line is hidden.
        if ("list".equals(like.getObject().getCtype())) {
            common = ObleVioApp.getContext().getString(R.string.feed_filter_lists);
        } else if (like.getObject().getPlace() != null) {
            common = like.getObject().getPlace().getTitle();
        } else {
            common = null;
        }
        if (common != null) {
            objectCommonView.setText(StringUtils.capitalizeFirst(common));
            objectCommonView.setVisibility(View.VISIBLE);
        } else {
            objectCommonView.setVisibility(View.GONE);
        }

        // find the VK user who made this like
        for(VKApiUser u : users) {
            // This is a linear scan in which the first user whose id equals the like's social user
            // id wins.
            if(u.getId() == (like.getSocialUserId())) {
                user = u;
                break;
            }
        }

        // When no user matches, the placeholder avatar is shown, so a recycled holder keeps no
        // previous avatar.
        if(user != null) {
            usernameView.setText(String.format("%s %s", user.first_name, user.last_name));

            String avatarUrl = user.photo_100;
            // A null or empty photo_100 shows the placeholder avatar instead of loading an image.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadImage(avatarView, avatarUrl, R.drawable.placeholder_avatar);
            } else {
                avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_avatar));
            }
        } else {
            avatarView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder_avatar));
        }

        // The listener is replaced on each bind, so a tap reports this bind's position; with a
        // null listener in onItemClick the tap does nothing.
        itemView.setOnClickListener(SocialLikeClickListener.create(this, position));
    }

    void onItemClick(int position, View view) {
        if(listener != null)
            listener.onItemClick(view, position);
    }
}
