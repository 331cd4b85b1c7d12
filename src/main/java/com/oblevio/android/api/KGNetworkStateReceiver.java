/*
 * Receives system connectivity changes, logs whether a network is now available, and passes the
 * event on as the app's local network-status broadcast.
 */
package com.oblevio.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblevio.android.AppBroadcasts;
import com.oblevio.android.AppLog;

public class KGNetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.log("Network state changed: %s", ApiManager.isNetworkAvailable(context) ? "Online" : "Offline");
		AppBroadcasts.sendNetworkStatusChanged();
	}
}
