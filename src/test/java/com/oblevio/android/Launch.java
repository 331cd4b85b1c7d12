package com.oblevio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblevio.android.oblevio.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part (the API stand-in, RoboSpice's service), launches the app from
 * its launcher intent, runs it until the splash has opened the next screen, and prints what that
 * screen shows. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Host.start(SplashActivity.class, launcher);
        // Host.nextActivity gives the intent the splash started; Robolectric only records it, so
        // the next screen is started by hand below.
        Intent next = Host.nextActivity(splash);

        // The next screen is known only at run time, so its class comes from the intent's
        // component; asSubclass fails at once if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Host.start(screen, next);
        // A screen without this progress view counts as loaded, so the wait ends at once for it.
        Host.waitFor(() -> {
            View progress = activity.findViewById(R.id.feed_loading_progress);
            return progress == null || progress.getVisibility() != View.VISIBLE;
        });
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and each
     * non-empty text is printed on one line with the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
