package com.oblevio.android.oblevio.activity;

/**
 * Told on the main thread once a social sign-in has answered.
 */
public interface SocialAuthListener {

    /**
     * Takes no result, so the listener has to read the sign-in state itself.
     */
    void onAuthCompleted();
}
