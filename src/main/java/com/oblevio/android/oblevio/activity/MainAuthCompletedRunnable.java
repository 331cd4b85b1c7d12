package com.oblevio.android.oblevio.activity;

/**
 * Defers SocialAuthListener.onAuthCompleted to whenever this runnable is executed. It holds the
 * listener, not an activity.
 */
final class MainAuthCompletedRunnable implements Runnable {
    private final SocialAuthListener listener;

    private MainAuthCompletedRunnable(SocialAuthListener socialAuthListener) {
        this.listener = socialAuthListener;
    }

    /**
     * Static factory so callers only see a Runnable; each call wraps the given listener in a new
     * instance.
     */
    public static Runnable create(SocialAuthListener socialAuthListener) {
        return new MainAuthCompletedRunnable(socialAuthListener);
    }

    @Override
    public void run() {
        this.listener.onAuthCompleted();
    }
}
