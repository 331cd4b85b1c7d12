/*
 * Checks that Robolectric boots the app with ObleVioApp as its Application, and that the static
 * context is that same instance. Startup must also have initialised the image loader singleton and
 * created an analytics tracker.
 */
package com.oblevio.android.oblevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObleVioAppTest {

    @Test
    public void startingTheAppSetsUpImagesAndTracking() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ObleVioApp);
        assertSame(RuntimeEnvironment.getApplication(), ObleVioApp.getContext());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ObleVioApp.getTracker());
    }
}
