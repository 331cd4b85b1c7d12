/*
 * Forwards clicks from the expand button to its ExpandableTextView's package-private
 * onExpandClick; instances come only from newInstance, since the constructor is private.
 */
package com.oblevio.android.views.detail;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    private final ExpandableTextView owner;

    private ExpandClickListener(ExpandableTextView owner) {
        this.owner = owner;
    }

    public static View.OnClickListener newInstance(ExpandableTextView owner) {
        return new ExpandClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        owner.onExpandClick(v);
    }
}
