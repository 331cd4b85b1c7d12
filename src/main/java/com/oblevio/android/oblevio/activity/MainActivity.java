package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.oblevio.android.R;
import com.oblevio.android.views.DynamicViewPager;

/**
 * The main screen: a toolbar over the tab area. Opened from the splash, which it fades from, or
 * straight, when the splash's work was skipped.
 */
public class MainActivity extends BaseActivity {

    private static final String EXTRA_WITH_SPLASH = "with_splash";

    private DynamicViewPager pager;

    public static Intent createIntent(Context context) {
        return createIntentWithOption(context, true);
    }

    public static Intent createIntentWithOption(Context context, boolean withSplash) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_WITH_SPLASH, withSplash);
    }

    /**
     * Returns to the running main screen, or starts one, closing the screens above it.
     */
    public static Intent newIntent(Context context) {
        return createIntentWithOption(context, false).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getIntent().getBooleanExtra(EXTRA_WITH_SPLASH, false)) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pager = findViewById(R.id.main_pager);
    }
}
