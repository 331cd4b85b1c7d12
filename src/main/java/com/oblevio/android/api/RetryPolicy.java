package com.oblevio.android.api;

import com.b.a.a.d.a.e;
import com.b.a.a.g.b;

import java.net.SocketTimeoutException;

/**
 * The retry delay is always 0, so retries happen at once.
 */
public class RetryPolicy implements b {

    private int retryCount = 0;

    public RetryPolicy(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void a(e e) {
        // Only timeouts are retried; any other failure stops retrying
        if (e.getCause() instanceof SocketTimeoutException) {
            retryCount--;
        } else {
            retryCount = 0;
        }
    }

    @Override
    public long rc() {
        return 0;
    }
}
