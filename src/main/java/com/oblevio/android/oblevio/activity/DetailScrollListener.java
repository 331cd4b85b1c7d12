package com.oblevio.android.oblevio.activity;

import android.view.ViewTreeObserver;

import com.oblevio.android.oblevio.fragments.CommentsFragment;

/**
 * Runs on every scroll change of the observed view tree, which may fire often. Each call asks
 * DetailActivity.loadMoreIfAtBottom to check the fragment captured here.
 */
final class DetailScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final DetailActivity activity;
    /**
     * Despite the name, this holds the CommentsFragment given at creation, not a numeric position.
     */
    private final CommentsFragment position;

    private DetailScrollListener(DetailActivity detailActivity, CommentsFragment commentsFragment) {
        this.activity = detailActivity;
        this.position = commentsFragment;
    }

    public static ViewTreeObserver.OnScrollChangedListener create(DetailActivity detailActivity, CommentsFragment commentsFragment) {
        return new DetailScrollListener(detailActivity, commentsFragment);
    }

    @Override
    public void onScrollChanged() {
        this.activity.loadMoreIfAtBottom(this.position);
    }
}
