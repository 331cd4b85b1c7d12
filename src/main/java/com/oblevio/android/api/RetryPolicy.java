/*
 * RoboSpice retry policy that retries at once, with no delay, and keeps retrying only on timeouts.
 */
package com.oblevio.android.api;

import com.octo.android.robospice.persistence.exception.SpiceException;

import java.net.SocketTimeoutException;

public class RetryPolicy implements com.octo.android.robospice.retry.RetryPolicy {

    private int retryCount = 0;

    public RetryPolicy(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void retry(SpiceException e) {
        // Only timeouts are retried; any other failure stops retrying
        if (e.getCause() instanceof SocketTimeoutException) {
            // Example: new RetryPolicy(2) allows two timed-out attempts to be retried before the
            // count reaches 0. Any failure that is not a timeout sets the count to 0 at once.
            retryCount--;
        } else {
            retryCount = 0;
        }
    }

    @Override
    public long getDelayBeforeRetry() {
        // Zero delay means a retry is sent right after the failed attempt.
        return 0;
    }
}
