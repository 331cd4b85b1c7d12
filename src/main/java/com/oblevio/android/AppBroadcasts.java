/*
 * Sends the app's in-process notifications through the local broadcast manager tied to the
 * application context, so only receivers registered inside this app see them. Each public method
 * builds an intent with a fixed action string. Only the favourite action carries a payload: the
 * item, under the "item" extra, which receivers read back by that key.
 */
package com.oblevio.android;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.ObleVioApp;

public class AppBroadcasts {

	private static void sendBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(ObleVioApp.getContext()).sendBroadcast(intent);
	}

	public static void sendNetworkStatusChanged() {
		sendBroadcast(new Intent("ACTION_NETWORK_STATUS_CHANGED"));
	}

	public static void sendAuthStatusChanged() {
		sendBroadcast(new Intent("ACTION_AUTH_STATUS_CHANGED"));
	}

	public static void sendSocialsStatusChanged() {
		sendBroadcast(new Intent("ACTION_SOCIALS_STATUS_CHANGED"));
	}

	public static void sendCityChanged() {
		sendBroadcast(new Intent("ACTION_CITY_CHANGED"));
	}

	public static void sendImageSizeChanged() {
		sendBroadcast(new Intent("ACTION_IMAGE_SIZE_SETTINGS_CHANGED"));
	}

	public static void sendItemFavored(KGApiItem item) {
		Intent intent = new Intent("ACTION_ITEM_FAVORED");
		intent.putExtra("item", item);
		sendBroadcast(intent);
	}
}
