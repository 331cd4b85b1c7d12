/*
 * Requests the user profile at user/profile/ with the stored token. The setters add form fields
 * for the notification flags and the city.
 */
package com.oblevio.android.api.request;

import com.oblevio.android.api.model.json.KGApiUser;

public class UserProfileRequest extends ApiRequest<KGApiUser> {

    public UserProfileRequest() {
        super(KGApiUser.class, "user/profile");
        setAuthorization(true);
    }

    public void setPlaceNotifications(boolean flag) {
        // Booleans are sent as the text true or false, since every form value goes through
        // toString().
        putFormField("push_place_notifications", flag);
    }

    public void setFavoriteEventNotifications(boolean flag) {
        putFormField("push_favorite_event_notifications", flag);
    }

    public void setCommentReplyNotifications(boolean flag) {
        putFormField("push_comment_reply_notifications", flag);
    }

    public void setEditorsChoiceNotifications(boolean flag) {
        putFormField("push_editors_choice_notifications", flag);
    }

    public void setLocation(String location) {
        putFormField("location", location);
    }
}
