/*
 * Fades a status-bar scrim and, from Lollipop on, animates the window's status bar color as an
 * AppBarLayout collapses or expands. The AppBarLayout calls onOffsetChanged on each scroll step.
 * The offset is compared with a threshold derived from the CollapsingToolbarLayout's height. A
 * two-value state remembers which side of that threshold it was last on, so each animator starts
 * forward only on the switch to collapsed and reverses only on the switch back. Both animators
 * begin in the expanded look that the constructor sets.
 */
package com.oblevio.android.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private enum ToolbarState {
        EXPANDED, COLLAPSED
    }

    /**
     * Starts EXPANDED to match the full-alpha scrim and the untransparent status bar color the
     * constructor applies.
     */
    private ToolbarState state = ToolbarState.EXPANDED;

    private final ValueAnimator colorAnimator;
    private final ValueAnimator alphaAnimator;
    private final CollapsingToolbarLayout collapsingToolbar;
    private final Drawable scrimDrawable;


    public AppBarOffsetListener(final AppCompatActivity activity, CollapsingToolbarLayout collapsingToolbar, Drawable statusBarDrawable, int untransparentColor, int transparentColor) {
        scrimDrawable = statusBarDrawable;
        this.collapsingToolbar = collapsingToolbar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), untransparentColor, transparentColor);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setStatusBarColor(activity, (Integer) animation.getAnimatedValue());
                }
            });
            setStatusBarColor(activity, untransparentColor);
        } else {
            colorAnimator = null;
        }

        // ArgbEvaluator over 255 and 0 differs only in the lowest byte, so the animated Integer
        // stays within 0..255 and fits setAlpha.
        alphaAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), 255, 0);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrimDrawable.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        statusBarDrawable.setAlpha(255);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero when fully expanded and grows negative while collapsing, so its
        // absolute value is the distance scrolled.
        final int offset = Math.abs(verticalOffset);
        // reverse() plays from the animator's current point back to its start, so a switch in
        // mid-fade turns around instead of jumping.
        if (!isCollapsed(offset) && state == ToolbarState.COLLAPSED) {
            state = ToolbarState.EXPANDED;
            alphaAnimator.reverse();
            if (colorAnimator != null) {
                colorAnimator.reverse();
            }
        } else if (isCollapsed(offset) && state == ToolbarState.EXPANDED) {
            state = ToolbarState.COLLAPSED;
            alphaAnimator.start();
            if (colorAnimator != null) {
                colorAnimator.start();
            }
        }
    }

    // Treated as collapsed once the visible part is smaller than twice the toolbar's minimum height
    private boolean isCollapsed(int offset) {
        // Example: a height of 600 and a minimum height of 112 give a threshold of 224, so offsets
        // above 376 count as collapsed.
        return collapsingToolbar.getHeight() - offset < ViewCompat.getMinimumHeight(collapsingToolbar) * 2;
    }

    private void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from API 21, hence the same version check as in the
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
