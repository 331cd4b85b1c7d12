/*
 * Sends diagnostics and usage events to the Google Analytics tracker that ObleVioApp holds. debug
 * and error messages go out as non-fatal exception hits. The track methods send screen views and
 * events, sorted by category. Most send calls sit in try blocks that drop any exception, so a
 * tracking failure does not stop the caller.
 */
package com.oblevio.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.oblevio.ObleVioApp;

public class AppLog {

	public static Tracker createTracker(final Context context) {
		final GoogleAnalytics ins = GoogleAnalytics.getInstance(context);
		// Dry run is switched off, so hits are really dispatched; the tracker's settings come from
		// the XML resource.
		ins.setDryRun(false);
		return ins.newTracker(R.xml.google_analytics_tracker);
	}

	public static void write(final String tag, final String msg, final Object... args) {
	}

	public static void log(final String msg, final Object... args) {
		write("com.oblevio.android", msg, args);
	}

	public static void debug(final String message, final Object... params) {
		// The message is formatted only when arguments are given. So a message containing % with
		// no arguments is sent as it is, instead of making String.format throw.
		final String m = params != null && params.length != 0 ? String.format(message, params) : message;
		trackMessage(m);
	}

	public static void error(final String template, final Object... args) {
		// Nothing is sent while ApiManager reports no network. When online, the template is always
		// formatted, so its placeholders must match args.
		if (ApiManager.isNetworkAvailable(ObleVioApp.getContext())) {
			trackMessage(String.format(template, args));
		}
	}

	public static void trackAppInstall() {
		getTracker().send(new HitBuilders.EventBuilder().setCategory("App installed").setAction("App first launch").build());
	}

	public static void trackScreen(final String screen) {
		try {
			// The screen name is set on the shared tracker before the screen-view hit, because the
			// hit takes its name from the tracker's current state. Later hits from the same
			// tracker also carry this name.
			getTracker().setScreenName(screen);
			getTracker().send((new HitBuilders.ScreenViewBuilder()).build());
		} catch (Exception e) {
		}
	}

	public static void trackAction(final String action) {
		try {
			getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).build());
		} catch (Exception e) {
		}
	}

	public static void trackActionWithValue(final String action, final String value) {
		try {
			getTracker().send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).setLabel(value).build());
		} catch (Exception e) {
		}
	}

	public static void trackShare(final String provider, final String label) {
		try {
			getTracker().send(new HitBuilders.EventBuilder().setCategory("Share").setAction(provider).setLabel(label).build());
		} catch (Exception e) {
		}
	}

	public static void trackNavigation(final String action) {
		try {
			getTracker().send(new HitBuilders.EventBuilder().setCategory("Navigation").setAction(action).build());
		} catch (Exception e) {
		}
	}

	/**
	 * Messages are reported as non-fatal exception hits; this is the path by which debug and error
	 * reach analytics.
	 */
	private static void trackMessage(final String message) {
		try {
			getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(message).setFatal(false).build());
		} catch (Exception e) {
		}
	}

	private static Tracker getTracker() {
		return ObleVioApp.getTracker();
	}
}
