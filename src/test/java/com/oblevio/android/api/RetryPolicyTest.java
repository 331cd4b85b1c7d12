/*
 * Checks the retry rules of a RetryPolicy that starts with two retries. A wrapped socket timeout
 * uses one retry and adds no delay. A refused-connection IOException then leaves no retries.
 */
package com.oblevio.android.api;

import static org.junit.Assert.assertEquals;

import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class RetryPolicyTest {

    @Test
    public void timeoutsAreRetriedAndOtherFailuresStopRetrying() {
        RetryPolicy policy = new RetryPolicy(2);

        policy.retry(new SpiceException(new SocketTimeoutException("slow")));
        assertEquals(1, policy.getRetryCount());
        assertEquals(0, policy.getDelayBeforeRetry());

        policy.retry(new SpiceException(new IOException("refused")));
        assertEquals(0, policy.getRetryCount());
    }
}
