/*
 * A card showing long text that starts collapsed to 20 lines and toggles between that and its full
 * height with a 250 ms animation of the TextView's height. setMainText stores and shows the text.
 * The first onDraw checks how many lines were laid out and either collapses the text at once or,
 * at 20 lines or fewer, hides the expand button. Each button click flips the expanded flag and
 * runs expandText or changeTextHeight. Both measure the target height at the current width,
 * animate to it and swap the arrow icon at the end.
 */
package com.oblevio.android.views.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import androidx.cardview.widget.CardView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevio.android.R;
import com.oblevio.android.util.StringUtils;

public class ExpandableTextView extends CardView {
    private CharSequence mainText;
    private TextView mainTextView;

    private ImageView expandButton;

    /**
     * True after an expanding click; the button handler and expand() both read it to choose what
     * to do.
     */
    private boolean expanded;
    /**
     * Makes the line check in onDraw run once; later draws skip it.
     */
    private boolean firstDraw = true;

    public CharSequence getMainText() {
        return mainText;
    }

    public TextView getMainTextView() {
        return mainTextView;
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cardViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_description, this);

        mainTextView = (TextView) findViewById(R.id.description_text_main);
        expandButton = (ImageView) findViewById(R.id.description_expand_button);

        setPreventCornerOverlap(false);

        expanded = false;
        setClickable(true);
        expandButton.setOnClickListener(ExpandClickListener.newInstance(this));
    }

    final void onExpandClick(View v) {
        // With no text set, clicks neither flip the flag nor change the height.
        if (!TextUtils.isEmpty(mainText)) {
            expanded = !expanded;
            if (expanded) {
                expandText(mainTextView);
            } else {
                changeTextHeight(mainTextView, true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The check sits in onDraw because the line count needs the TextView's text layout, which
        // exists only after measuring.
        if (firstDraw) {
            firstDraw = false;

            int padding = getResources().getDimensionPixelSize(R.dimen.margin_large);

            if (mainTextView.getLayout().getLineCount() > 20) {
                changeTextHeight(mainTextView, false);

                mainTextView.setPadding(padding, padding, padding, padding);
            } else {
                expandButton.setVisibility(View.GONE);

                // Short text gets double bottom padding, while the collapsed case keeps even
                // padding on all sides.
                mainTextView.setPadding(padding, padding, padding, padding*2);
            }
        }
    }

    public void setMainText(Spanned text) {
        mainText = StringUtils.trimTrailingWhitespace(text);

        mainTextView.setText(mainText);
        mainTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void expandText(final TextView tv) {
        tv.setText(mainText);
        mainTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Pins the current height first, so lifting the line limit does not make the view jump
        // before the animation starts.
        final int beforeExpanding=tv.getMeasuredHeight();

        tv.setHeight(beforeExpanding);
        tv.setMaxLines(Integer.MAX_VALUE);

        // Measuring at the exact current width with unspecified height gives the height of all
        // lines, which is the animation's end value.
        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = tv.getMeasuredHeight();

        // The "height" property goes through TextView.setHeight, fixing the pixel height on each
        // frame.
        ObjectAnimator anim = ObjectAnimator.ofInt(tv, "height", beforeExpanding, targetHeight);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
            }
        });

        anim.setDuration(250).start();
    }

    private void changeTextHeight(final TextView tv, boolean animate) {
        final int initialHeight = tv.getMeasuredHeight();

        // Fresh MATCH_PARENT/WRAP_CONTENT params drop any fixed size left from an earlier run, and
        // setLines(20) replaces a pixel height from setHeight with exactly 20 lines.
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setLines(20);

        tv.measure(View.MeasureSpec.makeMeasureSpec(tv.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final int targetHeight = tv.getMeasuredHeight();

        if (animate) {
            ObjectAnimator anim = ObjectAnimator.ofInt(tv, "height", initialHeight, targetHeight);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                }
            });

            anim.setDuration(250).start();
        } else {
            // Without animation the height is set directly, as in the first-draw collapse.
            tv.setHeight(targetHeight);
            expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
        }
    }

    /**
     * Shows the full text, as the expand button does; does nothing when already expanded.
     */
    public void expand() {
        if (!expanded) {
            onExpandClick(expandButton);
        }
    }

    public void collapse() {
        if (!expanded) {
            changeTextHeight(mainTextView, false);
        }
    }
}
