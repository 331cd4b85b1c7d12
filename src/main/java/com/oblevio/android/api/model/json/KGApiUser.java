/*
 * Models a user profile parsed from JSON: display and screen names, avatar, location, four push
 * notification switches and a confirmation flag. The createFromSession method builds a partial
 * user from values saved in AppPrefs instead of from JSON.
 */
package com.oblevio.android.api.model.json;

import com.google.api.client.util.Key;
import com.oblevio.android.prefs.AppPrefs;

public class KGApiUser extends KGApiObject {

    @Key("display_name") private String name;
    @Key("screen_name") private String nickname;
    @Key private String avatar;
    @Key private String location;

    /**
     * These are primitive booleans with explicit defaults, so each push switch stays false when
     * its key is absent from the JSON.
     */
    @Key("push_place_notifications") private boolean pushNotificationsPlace = false;
    @Key("push_favorite_event_notifications") private boolean pushNotificationsFavoriteEvent = false;
    @Key("push_comment_reply_notifications") private boolean pushNotificationsCommentReply = false;
    @Key("push_editors_choice_notifications") private boolean pushNotificationsEditorsChoice = false;

    /**
     * Unlike the push switches, this defaults to true, so a user counts as confirmed unless the
     * JSON sets it otherwise; no getter reads it here.
     */
    @Key("is_confirmed") private boolean isConfirmed = true;


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLocation() {
        return location;
    }

    public boolean isPushNotificationsPlace() {
        return pushNotificationsPlace;
    }

    public boolean isPushNotificationsFavoriteEvent() {
        return pushNotificationsFavoriteEvent;
    }

    public boolean isPushNotificationsCommentReply() {
        return pushNotificationsCommentReply;
    }

    public boolean isPushNotificationsEditorsChoice() {
        return pushNotificationsEditorsChoice;
    }

    // Factory methods

    public static KGApiUser createFromSession() {
        // Only the name, nickname and location are filled. The id and avatar stay null,
        // isConfirmed stays true and every push switch stays false.
        KGApiUser user = new KGApiUser();
        user.setName(AppPrefs.getInstance().getUserName());
        user.setNickname(AppPrefs.getInstance().getUserNickname());
        user.setLocation(AppPrefs.getInstance().getCity());
        return user;
    }
}
