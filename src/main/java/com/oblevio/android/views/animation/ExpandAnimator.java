/*
 * Animates a view's height from 0 up to its natural measured height, optionally fading it in along
 * the way. The target is measured in the constructor against the parent's inner width. Each frame
 * writes the animated value into the view's layout params. On end, the caller's original layout
 * params, if given, replace the fixed pixel height, and an end listener is notified if one is set.
 */
package com.oblevio.android.views.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public interface OnAnimationEndListener {
        public void onAnimationEnd();
    }

    private final View view;
    private final boolean fadeEnabled;
    private OnAnimationEndListener endListener;
    private int targetHeight;

    public ExpandAnimator(View view, boolean fadeEnabled) {
        this(view, fadeEnabled, null);
    }

    public ExpandAnimator(View view, boolean fadeEnabled, final ViewGroup.LayoutParams originLayoutParams) {
        this.view = view;
        this.fadeEnabled = fadeEnabled;

        measureTargetHeight();
        addUpdateListener(this);
        addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (originLayoutParams != null) {
                    ExpandAnimator.this.view.setLayoutParams(originLayoutParams);
                }
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(layoutParams);

        if (fadeEnabled) {
            // Alpha follows progress in height, e.g. 50 px of a 200 px target gives 0.25.
            float alpha = (float) layoutParams.height / targetHeight;
            view.setAlpha(alpha);
        }
    }

    public void measureTargetHeight() {
        View parentView = (View) view.getParent();

        // AT_MOST the parent's width less padding lets the view wrap narrower content, and
        // UNSPECIFIED height yields its full natural height; the view must already have a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((parentView.getWidth() - parentView.getPaddingLeft() - parentView.getPaddingRight()), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, heightSpec);
        targetHeight = view.getMeasuredHeight();

        // Resets the animation range, so calling this again after the content changes retargets
        // the next run.
        setIntValues(0, targetHeight);
    }
}
