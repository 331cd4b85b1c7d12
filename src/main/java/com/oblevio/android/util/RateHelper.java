package com.oblevio.android.util;

import com.oblevio.android.prefs.AppPrefs;

/**
 * When to ask the user to rate the app: after some days and launches of real use, never again
 * once answered for good, and not again soon after being asked.
 */
public final class RateHelper {

    /**
     * Answered "later": asked again after a while.
     */
    public static final int STATE_LATER = 2;
    /**
     * Rated, or refused: never asked again.
     */
    public static final int STATE_DONE = 3;

    private static final int MIN_LAUNCHES = 5;
    /**
     * 3 days = 259200000 ms, applied both since install and since the last ask.
     */
    private static final long MIN_WAIT = 3 * android.text.format.DateUtils.DAY_IN_MILLIS;

    /**
     * The rate card's place in the feed.
     */
    public static class RateStateHolder {
    }

    private RateHelper() {
    }

    /**
     * A user who has used the filter, launched the app a few times over some days, and was not
     * asked lately.
     */
    public static boolean shouldShowRate() {
        AppPrefs prefs = AppPrefs.getInstance();
        long now = System.currentTimeMillis();
        // STATE_LATER does not block by itself; it waits out MIN_WAIT from the last ask like any
        // state other than STATE_DONE.
        return prefs.getRateState() != STATE_DONE
                && prefs.isFilterUsed()
                && prefs.getLaunchCount() >= MIN_LAUNCHES
                && now - prefs.getInstallDate() >= MIN_WAIT
                && now - prefs.getLastRateDate() >= MIN_WAIT;
    }

    public static void setState(int state) {
        AppPrefs.getInstance().setRateState(state);
    }

    /**
     * The card was shown: counting starts again from now.
     */
    public static void resetRateState() {
        // The launch count restarts too, so five more launches are needed before the next ask.
        AppPrefs.getInstance().setLaunchCount(0);
        AppPrefs.getInstance().setLastRateDate(System.currentTimeMillis());
    }
}
