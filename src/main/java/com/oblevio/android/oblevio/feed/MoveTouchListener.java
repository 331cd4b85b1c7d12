/*
 * A single stateless instance, shared by every caller of getInstance, hands each touch to
 * ProfileFragment.isMoveEvent and consumes the event whenever that returns true.
 */
package com.oblevio.android.oblevio.feed;

import android.view.MotionEvent;
import android.view.View;

final class MoveTouchListener implements View.OnTouchListener {
    private static final MoveTouchListener INSTANCE = new MoveTouchListener();

    private MoveTouchListener() {}

    public static View.OnTouchListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ProfileFragment.isMoveEvent(v, event);
    }
}
