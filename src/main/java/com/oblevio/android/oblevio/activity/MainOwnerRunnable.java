package com.oblevio.android.oblevio.activity;

/**
 * Defers SocialAuthListener.onAuthCompleted to whenever this runnable is executed. It holds the
 * listener, not an activity.
 */
final class MainOwnerRunnable implements Runnable {
    private final SocialAuthListener owner;

    private MainOwnerRunnable(SocialAuthListener socialAuthListener) {
        this.owner = socialAuthListener;
    }

    public static Runnable create(SocialAuthListener socialAuthListener) {
        return new MainOwnerRunnable(socialAuthListener);
    }

    @Override
    public void run() {
        this.owner.onAuthCompleted();
    }
}
