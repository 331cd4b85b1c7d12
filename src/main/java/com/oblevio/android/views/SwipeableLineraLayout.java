/*
 * Panel that takes every touch itself so it can be dragged upward and dismissed, passing touches
 * on to its children by hand. An upward drag past the touch slop moves the panel with the finger.
 * On release, the panel hides when dragged past half its height or flung up fast enough, and
 * otherwise animates back. Children get copies of each event, turned into cancels once the finger
 * has moved past the slop. The listener hears each translation step and the end of each show or
 * hide animation.
 */
package com.oblevio.android.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipeableLineraLayout extends LinearLayout
{
    public interface OnTranslationChangeListener
    {
        void onTranslationChanged(int translation, int height);

        void onHidden(boolean mostlyVisible);

        void onShown(boolean mostlyVisible);
    }

    private OnTranslationChangeListener translationListener;

    private float downX, downY;
    private VelocityTracker mVelocityTracker;
    private float lastDeltaY;
    /**
     * Starts at 1 so the first touch replaces it with the measured height. Values below 2 count as
     * not yet measured.
     */
    private int viewHeight = 1;

    private boolean swiping;
    private int slopOffset;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long animDuration;

    public void setOnTranslationChangeListener(OnTranslationChangeListener listener)
    {
        this.translationListener = listener;
    }

    public SwipeableLineraLayout(Context context)
    {
        this(context, null);
    }

    public SwipeableLineraLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SwipeableLineraLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling needs 16 times the system minimum speed, so only a firm flick dismisses the
        // panel.
        mMinFlingVelocity = 16 * vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        animDuration = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    //--------------------------------------------------------------------------
    // API
    //--------------------------------------------------------------------------

    public void show()
    {
        // Skipped only when already visible in place, so a partly translated panel animates back.
        if (getVisibility() != VISIBLE || getTranslationY() != 0)
        {
            super.setVisibility(VISIBLE);
            animate()
                    .translationY(0)
                    .setDuration(animDuration)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            animation.removeListener(this);
                            if (translationListener != null)
                                translationListener.onShown(true);
                        }
                    })
                    .start();
        }
    }

    public void hide()
    {
        // The start offset is captured before animating. mostly is true when the panel had moved
        // less than half its height: with height 200, a start of -50 gives true and -150 gives
        // false. INVISIBLE keeps the panel's layout space.
        final float startY = getTranslationY();
        animate()
                .translationY(-getHeight())
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        animation.removeListener(this);
                        SwipeableLineraLayout.super.setVisibility(INVISIBLE);
                        boolean mostly = Math.abs(startY) < getHeight() / 2;
                        if (translationListener != null)
                            translationListener.onHidden(mostly);
                    }
                })
                .start();
    }

    //--------------------------------------------------------------------------
    // Callbacks
    //--------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Every event reaches onTouchEvent first, and children see touches only through the copies
        // dispatched there.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // During a drag the panel is translated by lastDeltaY minus the slop offset, and local
        // coordinates move with it. Adding lastDeltaY back to this event keeps the positions used
        // for children close to where they were before the drag.
        event.offsetLocation(0, lastDeltaY);
        boolean cancel = false;

        if (viewHeight < 2)
            viewHeight = getHeight();

        float delta = 0;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Deltas use raw screen coordinates because these do not shift with the panel's
                // own translation.
                downX = event.getRawX();
                downY = event.getRawY();
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Without a tracker no DOWN was seen, so there is no gesture to end. Otherwise the
                // panel snaps back and the gesture state is cleared.
                if (mVelocityTracker == null)
                    break;

                show();

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                lastDeltaY = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null)
                    break;

                delta = event.getRawY() - downY;
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float absVelocityY = Math.abs(velocityY);

                // The distance rule needs an upward swipe longer than half the height, e.g. -120
                // with height 200. The fling rule needs a vertical speed, in pixels per second,
                // inside the fling range, faster than the horizontal speed and in the same
                // direction as the drag.
                boolean dismiss = (Math.abs(delta) > viewHeight / 2 && swiping && delta < 0);
                boolean dismissVelocity = (mMinFlingVelocity <= absVelocityY && absVelocityY <= mMaxFlingVelocity && absVelocityY > velocityX && swiping && ((velocityY < 0) == (delta < 0)));

                // When the panel moved, children get a cancel instead of the release, so no click
                // fires.
                if (dismiss || dismissVelocity)
                {
                    hide();
                    cancel = true;
                }
                else if (swiping)
                {
                    show();
                    cancel = true;
                }

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                lastDeltaY = 0;
                downX = 0;
                downY = 0;
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null)
                    break;

                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                delta = event.getRawY() - downY;

                // Past the slop on either axis, children receive cancels for this event.
                cancel = ((Math.abs(deltaX) > mSlop) || (Math.abs(delta) > mSlop));

                // A swipe starts only upward, and only when the vertical move is more than twice
                // the horizontal one: delta -40 with deltaX 15 gives 20 > 15. The parent is then
                // kept from intercepting.
                if (Math.abs(delta) > mSlop && ((Math.abs(delta) / 2) > Math.abs(deltaX)) && (delta < 0))
                {
                    swiping = true;
                    // delta is negative here, so slopOffset is -mSlop and the translation is delta
                    // plus the slop, starting near zero: slop 16 and delta -40 give -24.
                    slopOffset = (delta > 0) ? mSlop : -mSlop;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (swiping && (delta < 0))
                {
                    lastDeltaY = delta;
                    setTranslationY(delta - slopOffset);
                    if (translationListener != null)
                        translationListener.onTranslationChanged((int) getTranslationY(), viewHeight);
                }
                break;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);

            if (isChildVisible(child) && isTouchInside(event.getX(), event.getY(), child))
            {
                // Each hit child gets a copy shifted into its own coordinates by scroll minus its
                // position, and the copy is recycled after dispatch. The incoming event itself is
                // not passed on.
                MotionEvent cpy = MotionEvent.obtain(event);
                float dx = getScrollX() - child.getLeft();
                float dy = getScrollY() - child.getTop();

                if (cancel)
                    cpy.setAction(MotionEvent.ACTION_CANCEL);

                cpy.offsetLocation(dx, dy);
                child.dispatchTouchEvent(cpy);
                cpy.recycle();
            }
        }

        // Always true, so the rest of the gesture keeps arriving here.
        return true;
    }

    // View positioning

    private static boolean isChildVisible(View child)
    {
        // A child with an attached animation counts as visible even when hidden, so it still
        // receives touches.
        return child.getVisibility() == VISIBLE || child.getAnimation() != null;
    }

    protected boolean isTouchInside(float x, float y, View v)
    {
        return x >= 0 && v.getLeft() <= x && x <= v.getRight() && y >= 0 && v.getTop() <= y && y <= v.getBottom();
    }
}
