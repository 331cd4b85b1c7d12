/*
 * Draws grid dividers over a RecyclerView laid out in mSpanCount columns, using the theme's
 * listDivider drawable. For each visible child, onDrawOver uses its index to decide whether it
 * needs a line below (not in the last row) and one to its right (not in the last column). The two
 * draw helpers place the drawable just past the child's bottom or right margin.
 */
package com.oblevio.android.views.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    /**
     * Must be at least 1, since onDrawOver divides by it and takes remainders by it.
     */
    private int mSpanCount;
    public GridDividerDecoration(Context context, int spanCount) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        mSpanCount = spanCount;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Columns come from child index, so the first visible child is taken to sit in column
            // 0. No horizontal divider under the last row.
            int column = i % mSpanCount;
            // Rounds childCount - 1 down to a multiple of the span to find where the last row
            // starts: 7 children in 3 columns give 6, so indices 0 to 5 get a line and 6 does not;
            // 6 children give 3.
            if (i < (childCount - 1) / mSpanCount * mSpanCount)
                drawHorizontalDivider(c, child, child.getLeft(), child.getRight());
            // The column is now 1-based, so equality with the span marks the rightmost column,
            // which gets no vertical line.
            column++;
            if (column != mSpanCount)
                drawVerticalDivider(c, child, child.getTop(), child.getBottom());
        }
    }

    public void drawHorizontalDivider(Canvas c, View child, int left, int right) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int rTop = child.getBottom() + params.bottomMargin;
        final int rBottom = rTop + mDivider.getIntrinsicHeight();
        mDivider.setBounds(left, rTop, right, rBottom);
        mDivider.draw(c);
    }
    public void drawVerticalDivider(Canvas c, View child, int top, int bottom) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int rLeft = child.getRight() + params.rightMargin;
        final int rRight = rLeft + mDivider.getIntrinsicWidth();
        mDivider.setBounds(rLeft, top, rRight, bottom);
        mDivider.draw(c);
    }
}
