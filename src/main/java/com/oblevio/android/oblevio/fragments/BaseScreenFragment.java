/*
 * Base for screens shown through setUserVisibleHint, as pager pages are. It turns visibility hints
 * into onUserVisibleChanged(isFirstShow) and onHide calls, with isFirstShow true only on the first
 * show, and in the base both lead to onVisibilityChanged. It also forwards activity results to
 * child fragments and reaches the API through the host BaseActivity.
 */
package com.oblevio.android.oblevio.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oblevio.android.api.ApiManager;
import com.oblevio.android.oblevio.activity.BaseActivity;

import java.util.List;

public abstract class BaseScreenFragment extends Fragment {

    /**
     * True until the first show has been reported; onHide fires only once it is false.
     */
    private boolean firstShow = true;

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        // Covers a hint that was already true before the fragment was added, since
        // setUserVisibleHint reports a show only when isAdded is true.
        if(getUserVisibleHint()) {
            onUserVisibleChanged(firstShow);
            firstShow = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible)
    {
        super.setUserVisibleHint(isVisible);

        // Hiding a screen that was never shown does nothing.
        if(isVisible && isAdded()) {
            onUserVisibleChanged(firstShow);
            firstShow = false;
        }
        else if(!isVisible && !firstShow) onHide();
    }

    @Override
    public void onActivityResult(int request_code, int result_code, Intent intent) {
        super.onActivityResult(request_code, result_code, intent);

        FragmentManager manager = getChildFragmentManager();
        if(manager == null) return;

        List<Fragment> fragments = manager.getFragments();
        if(fragments == null) return;

        for(Fragment child : fragments)
        {
            // Skips null entries and children that are detached or being removed.
            if((child != null) && !child.isDetached() && !child.isRemoving())
                child.onActivityResult(request_code, result_code, intent);
        }
    }

    // Methods

    public boolean onBackPressed() { return true; }

    public void onUserVisibleChanged(boolean isFirstShow) {
        onVisibilityChanged(true);
    }

    public void onHide() {
        onVisibilityChanged(false);
    }

    /**
     * Called when the screen is shown, true, and when it is hidden again, false.
     */
    public void onVisibilityChanged(boolean visible) {

    }

    public boolean isShown() {
        // A screen counts as shown only when it is resumed and has the visible hint.
        return isResumed() && getUserVisibleHint();
    }

    @Override
    public Context getContext() {
        // Returns the application context, not the activity, and null while detached.
        return getActivity() == null ? null : getActivity().getApplicationContext();
    }

    // Accessors

    public ApiManager getApi() {
        // Null while the fragment is not added.
        return isAdded() ? getHostActivity().getApiClient() : null;
    }

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

}
