/*
 * App bar that, while fully expanded, can be pulled down to stretch past its base height and
 * springs back on release. The view keeps its base height, the extra stretch allowed and an
 * expanded flag, which an offset listener keeps current. Its Behavior, attached through the
 * DefaultBehavior annotation, tracks the finger in raw screen coordinates. A downward pull on an
 * expanded bar is claimed and turned into height changes; other touches go to the stock
 * AppBarLayout behavior.
 */
package com.oblevio.android.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oblevio.android.R;

@SuppressWarnings("UnusedDeclaration")
@CoordinatorLayout.DefaultBehavior(ScalableAppBarLayout.Behavior.class)
public class ScalableAppBarLayout extends AppBarLayout
{
    private int maxScaleHeight = 0;
    private int originalHeight = 0;
    private boolean expanded = false;

    public int getMaxScaleHeight()
    {
        return maxScaleHeight;
    }

    public void setMaxScaleHeight(int value)
    {
        maxScaleHeight = value;
    }

    public int getOriginalHeight()
    {
        return originalHeight;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public ScalableAppBarLayout(Context context)
    {
        super(context);
        init(null);
    }

    public ScalableAppBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs)
    {
        addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // Offset 0 means no part of the bar is scrolled away, the only state in which
                // stretching is allowed.
                expanded = (verticalOffset == 0);
            }
        });

        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScalableAppBarLayout);
            // When maxScaleHeight is absent, the default is originalHeight as it stands here,
            // which is still 0 because layout_height is read below.
            setMaxScaleHeight(a.getDimensionPixelSize(R.styleable.ScalableAppBarLayout_maxScaleHeight, originalHeight));
            a.recycle();

            TypedArray b = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_height});
            originalHeight = b.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            b.recycle();
        }
    }

    public void setOriginalHeight(int height)
    {
        originalHeight = height;
        // getLayoutParams must already be non-null, so call this only once the view has layout
        // params.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    //--------------------------------------------------------------------------
    // Behavior
    //--------------------------------------------------------------------------

    public static class Behavior extends AppBarLayout.Behavior
    {
        private boolean dragging = false;
        private int lastX, lastY;

        /**
         * Only half the finger movement is applied, which makes the pull feel resisted, and the
         * result is clamped between base and base plus maxScaleHeight. Returning true at the base
         * tells the caller the stretch is used up. Example with base 300 and max 200: from 300, dy
         * 50 gives 325, and dy 500 gives 550, clamped to 500. From 310, dy -50 gives 285, raised
         * to 300, and returns true.
         */
        private boolean scaleHeight(ScalableAppBarLayout child, int dy)
        {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height += dy / 2;

            int min = child.getOriginalHeight();
            int max = min + child.getMaxScaleHeight();
            if (params.height > max)
                params.height = max;
            if (params.height < min)
                params.height = min;

            child.setLayoutParams(params);
            return (params.height == min);
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event)
        {
            return interceptTouch(parent, child, event);
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent event)
        {
            return handleTouch(parent, child, event);
        }

        public Behavior()
        {
            super();
        }

        public Behavior(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public boolean interceptTouch(CoordinatorLayout parent, AppBarLayout child, MotionEvent event)
        {
            // Once a pull is recognized, later moves are claimed at once without repeating the
            // direction test.
            if (event.getAction() == MotionEvent.ACTION_MOVE && dragging)
            {
                return true;
            }
            else
            {
                switch (MotionEventCompat.getActionMasked(event))
                {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        dragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int dx = lastX - x;
                        // Positive dy means the finger moved up. A move from y 500 to 520 gives dy
                        // -20, which starts a pull on an expanded bar if the vertical step is at
                        // least the horizontal one. A mostly horizontal step returns false without
                        // asking the stock behavior.
                        int dy = lastY - y;
                        lastX = x;
                        lastY = y;

                        // Detect vertical scroll
                        if (Math.abs(dy) >= Math.abs(dx))
                            dragging = ((ScalableAppBarLayout) child).isExpanded() && dy < 0;
                        else
                            return false;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        break;
                }

                // The stock behavior may still intercept for its own scrolling, and a recognized
                // pull is claimed either way.
                return super.onInterceptTouchEvent(parent, child, event) || dragging;
            }
        }

        public boolean handleTouch(CoordinatorLayout parent, final AppBarLayout child, MotionEvent event)
        {
            switch (MotionEventCompat.getActionMasked(event))
            {
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int dy = lastY - y;
                    lastX = x;
                    lastY = y;

                    if (((ScalableAppBarLayout) child).isExpanded())
                    {
                        // -dy turns a downward finger move into growth. Once the height is back at
                        // the base, the event also goes to the stock behavior so the bar scrolls
                        // normally. While expanded, the event is consumed either way.
                        if (scaleHeight((ScalableAppBarLayout) child, -dy))
                            super.onTouchEvent(parent, child, event);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    int minHeight = ((ScalableAppBarLayout) child).getOriginalHeight();
                    // On release, a stretched and expanded bar animates from its current height to
                    // the base by rewriting its layout params each frame, and the stock behavior
                    // never sees this event.
                    if (((ScalableAppBarLayout) child).isExpanded() && child.getHeight() > minHeight)
                    {
                        ValueAnimator anim = ValueAnimator.ofInt(child.getHeight(), minHeight);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                ViewGroup.LayoutParams params = child.getLayoutParams();
                                params.height = (Integer) animation.getAnimatedValue();
                                child.setLayoutParams(params);
                            }
                        });
                        anim.start();
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(parent, child, event);
        }
    }
}
