/*
 * Shared base for the app's screens. It locks them to portrait and owns one ApiManager per
 * activity, started in onCreate and stopped in onDestroy. It also tracks whether the activity is
 * between onStart and onStop. Subclasses call getApiClient for network requests, dismissKeyboard
 * to hide the soft keyboard, and getStatusBarHeight for layout offsets.
 */
package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.oblevio.android.api.ApiManager;

public abstract class BaseActivity extends AppCompatActivity {

    private ApiManager apiClient;
    private boolean started = false;

    /**
     * Null before onCreate has run; after onDestroy the same stopped client is still returned.
     */
    public ApiManager getApiClient() {
        return apiClient;
    }

    /**
     * True only between onStart and onStop.
     */
    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        apiClient = new ApiManager(this);
        apiClient.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        apiClient.stop();
        super.onDestroy();
    }

    public void dismissKeyboard(@Nullable View input) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            } else {
                // With no view given, the keyboard is hidden only when an input method is
                // accepting text. The window token comes from the focused view or, with nothing
                // focused, from a new unattached View.
                if (inputMethodManager.isAcceptingText()) {
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(this);
                    }
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // Ignore any exceptions when hiding soft keyboard
        }
    }

    protected int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name. An id of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
