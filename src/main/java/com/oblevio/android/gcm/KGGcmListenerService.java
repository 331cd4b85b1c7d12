/*
 * Turns an incoming push message into a status-bar notification. onMessageReceived drops messages
 * from the instance-ID sender. It also drops them when the user is neither logged in nor has push
 * enabled. It then reads the bundle fields and, when both an object id and a type are present,
 * builds a feed item. showNotification posts the notification, tapping it opens that item's detail
 * screen, and every post reuses one notification id.
 */
package com.oblevio.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.prefs.AppPrefs;

public class KGGcmListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		AppLog.write("GCM Intent Service", "From: " + from);

		if ("google.com/iid".equals(from)) {
			return;
		}

		// A message gets through when either condition holds: a logged-in user, or push enabled in
		// preferences.
		if (!ApiSession.isLoggedIn() && !AppPrefs.getInstance().isGcmEnabled()) {
			return;
		}

		// A missing title falls back to the app name here; showNotification repeats the fallback
		// for a present but empty title.
		String title = data.getString("title", getString(R.string.app_name));
		String message = data.getString("message", "");
		String ctype = data.getString("ctype", null);
		String objectId = data.getString("objectid", null);
		String itemTitle = data.getString("item_title", null);
		KGApiFeedItem actualObject = null;
		// Both fields are needed to identify an item; with either missing, the notification shows
		// text only and has no tap action.
		if (objectId != null && ctype != null) {
			actualObject = new KGApiFeedItem(Integer.parseInt(objectId), ctype);
			actualObject.setTitle(itemTitle);
		}

		showNotification(title, message, actualObject);

		AppLog.write("GCM Intent Service", "Push Notification Received: " + data.toString());
	}

	private void showNotification(String title, String message, KGApiFeedItem actualObject) {
		NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.ic_status_bar_logo)
				.setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setAutoCancel(true);
		if (actualObject != null) {
			Intent intent = DetailActivity.newIntent(this, actualObject);
			intent.putExtra("push_intent", true);
			// A distinct action per item (type plus id) keeps PendingIntents for different items
			// from matching each other, so FLAG_UPDATE_CURRENT with request code 0 does not
			// overwrite one item's extras with another's.
			intent.setAction(actualObject.getCtype() + actualObject.getId());
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		// The fixed id 1 means each new push replaces the notification already shown instead of
		// stacking.
		notificationManager.notify(1, builder.build());
	}
}
