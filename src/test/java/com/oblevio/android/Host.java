package com.oblevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.oblevio.android.api.KGApiService;
import com.oblevio.android.social.SocialManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.api.ApiServer;
import stub.signin.SocialSignIn;

/**
 * Does the host's part for tests and the launcher: the API stand-in, RoboSpice's service bound as
 * Android would bind it, activities started from intents, and the main looper run until the app
 * has answered.
 */
public final class Host {

    /**
     * Static, so one server serves the whole test process across tests.
     */
    private static ApiServer api;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Host() {
    }

    /**
     * The API stand-in, started once, with the app's API setting pointed at it.
     */
    public static synchronized ApiServer api() {
        if (api == null) {
            api = ApiServer.start();
        }
        // Set on every call, not only at start, so the property holds the server's address
        // whenever api() has run.
        System.setProperty("com.oblevio.android.api_url", api.baseUrl());
        return api;
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // The API property must be set before the activity starts and reads it.
        api();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start services on bind, so this hands bindService the binder of a
        // service it set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KGApiService.class),
                Robolectric.setupService(KGApiService.class).onBind(null));
        // setup() runs the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens a test opened, as the host would, so that their receivers and listeners
     * are gone before the next test, and signs the social accounts out.
     */
    public static TestRule screens() {
        return new ExternalResource() {
            @Override
            protected void after() {
                for (ActivityController<?> controller : started) {
                    // Tests may have destroyed a screen already; destroying it again is skipped.
                    if (!controller.get().isDestroyed()) {
                        controller.pause().stop().destroy();
                    }
                }
                started.clear();
                // The process outlives a test here: the social sign-ins and links go with it.
                SocialManager.getInstance().logoutAll();
                SocialSignIn.clear();
            }
        };
    }

    /**
     * The device loses its network.
     */
    public static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * A web browser beside the app, as a device has, for the links the app sends out.
     */
    public static void installBrowser() {
        // A made-up package; only its intent filter matters, for resolving ACTION_VIEW links.
        ComponentName browser = new ComponentName("example.browser", "example.browser.Browse");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // Implicit startActivity only resolves to activities whose filter has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * The next screen the activity starts, once it has started one.
     */
    public static Intent nextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so a second call waits for a later
        // one.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit uses wall-clock time, and the sleep below gives other threads, such as the API
        // server, time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not answer in time");
            }
            // Runs what is due on the main looper, where the app's callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
