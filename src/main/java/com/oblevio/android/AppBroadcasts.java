package com.oblevio.android;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.oblevio.ObleVioApp;

public class AppBroadcasts {

	/**
	 * All app events go through LocalBroadcastManager, so they reach only receivers registered in
	 * this process under the same action strings.
	 */
	private static void sendBroadcast2(Intent intent) {
		LocalBroadcastManager.getInstance(ObleVioApp.getContext()).sendBroadcast(intent);
	}

	public static void sendNetworkStatusChanged() {
		Intent intent = new Intent("ACTION_NETWORK_STATUS_CHANGED");
		sendBroadcast2(intent);
	}

	public static void sendAuthStatusChanged() {
		Intent intent = new Intent("ACTION_AUTH_STATUS_CHANGED");
		sendBroadcast2(intent);
	}

	public static void sendSocialsStatusChanged() {
		Intent intent = new Intent("ACTION_SOCIALS_STATUS_CHANGED");
		sendBroadcast2(intent);
	}

	public static void sendCityChanged() {
		Intent intent = new Intent("ACTION_CITY_CHANGED");
		sendBroadcast2(intent);
	}

	public static void sendImageSizeChanged() {
		Intent intent = new Intent("ACTION_IMAGE_SIZE_SETTINGS_CHANGED");
		sendBroadcast2(intent);
	}

	/**
	 * Receivers read the favoured item from the "item" extra, so that key must stay in step with
	 * them.
	 */
	public static void sendItemFavored(KGApiItem item) {
		Intent intent = new Intent("ACTION_ITEM_FAVORED");
		intent.putExtra("item", item);
		sendBroadcast2(intent);
	}
}
