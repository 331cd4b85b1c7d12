/*
 * Bridges ViewTreeObserver scroll-change events to DetailActivity.loadMoreIfAtBottom. The platform
 * callback carries no arguments, so the CommentsFragment captured at creation is what the activity
 * receives on each scroll change, and any decision about loading more is made in the activity.
 */
package com.oblevio.android.oblevio.activity;

import android.view.ViewTreeObserver;

import com.oblevio.android.oblevio.fragments.CommentsFragment;

final class DetailScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final DetailActivity activity;
    private final CommentsFragment commentsFragment;

    private DetailScrollListener(DetailActivity detailActivity, CommentsFragment commentsFragment) {
        this.activity = detailActivity;
        this.commentsFragment = commentsFragment;
    }

    public static ViewTreeObserver.OnScrollChangedListener create(DetailActivity detailActivity, CommentsFragment commentsFragment) {
        return new DetailScrollListener(detailActivity, commentsFragment);
    }

    @Override
    public void onScrollChanged() {
        this.activity.loadMoreIfAtBottom(this.commentsFragment);
    }
}
