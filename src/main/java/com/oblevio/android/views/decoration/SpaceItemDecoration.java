/*
 * Adds fixed gaps between RecyclerView items along a horizontal or vertical list axis, and
 * optionally on both sides across that axis. The spacing is given in dp and converted to pixels
 * once, in the constructor.
 */
package com.oblevio.android.views.decoration;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;
    private int orientation;

    public SpaceItemDecoration(Context context, int orientation, int spacing) {
        this(context, orientation, spacing, false);
    }

    public SpaceItemDecoration(Context context, int orientation, int spacing, boolean includeEdge) {
        // Multiplies by density and truncates, e.g. 8 dp at density 2.75 becomes 22 px.
        this.spacing = (int) (context.getResources().getDisplayMetrics().density * spacing);
        this.orientation = orientation;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Any orientation value other than the two LinearLayoutManager constants leaves all
        // offsets at zero.
        switch (orientation) {
            case LinearLayoutManager.HORIZONTAL:
                // Only items after the first get a leading gap, so space appears between items but
                // not before the first; a view with no adapter position (-1) gets none.
                if (position > 0) {
                    outRect.left = spacing;
                }
                if (includeEdge) {
                    outRect.top = spacing;
                    outRect.bottom = spacing;
                }
                break;
            case LinearLayoutManager.VERTICAL:
                if (position > 0) {
                    outRect.top = spacing;
                }
                if (includeEdge) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                }
                break;
        }

    }
}
