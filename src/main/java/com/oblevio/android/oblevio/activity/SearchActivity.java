/*
 * Search screen with two modes, chosen by whether the launching intent has extras. With extras it
 * hides the toolbar search box and shows a SearchResultsFragment built from the ctype, page,
 * location and filter extras. Without extras it shows the box, opens the keyboard in onStart, and
 * runs search when Enter is pressed. Each search replaces the content of fragment_container with a
 * "search" result for the query and the saved city.
 */
package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.oblevio.fragments.SearchResultsFragment;
import com.oblevio.android.prefs.AppPrefs;

import java.util.HashMap;

public class SearchActivity extends BaseActivity {

    private EditText searchView;

    /**
     * The intent keys must match the ones read in onCreate; pageName is stored as "pageParameter".
     */
    public static Intent createIntent(Context context, String ctype, String pageName, String location, HashMap<String, String> filters) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("ctype", ctype);
        intent.putExtra("pageParameter", pageName);
        intent.putExtra("location", location);
        intent.putExtra("params", filters);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Setup toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (EditText)findViewById(R.id.toolbar_search_view);

        // putExtra stores a key even for a null value, so an intent from createIntent takes this
        // branch even when some of its arguments are null.
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            searchView.setVisibility(View.GONE);
            setTitle(R.string.app_name);
            // The cast expects "params" to hold the HashMap written by createIntent; a missing
            // extra yields null filters.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SearchResultsFragment
                            .newInstance(getIntent().getStringExtra("ctype"), getIntent().getStringExtra("pageParameter")
                                    , getIntent().getStringExtra("location"), (HashMap<String,String>)getIntent().getSerializableExtra("params")))
                    .commit();
        } else {
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down Enter event searches, and key-up returns false, so one
                    // press runs one search.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        search(searchView.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.trackScreen("Search Screen");
        // Set focus on Toolbar's edit text for text input
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            searchView.requestFocus();
            InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            searchView.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade-out replaces the finishing activity's
        // default exit animation.
        overridePendingTransition(R.anim.fade_none, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.fade_none, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search(final String query) {
        // Replace keeps a single results fragment, and no back stack entry is added, so back
        // leaves the screen rather than returning to earlier results. Filters are null, and the
        // location comes from the city in AppPrefs.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                SearchResultsFragment.newInstance("search", query, AppPrefs.getInstance().getCity(), null)).commit();
        AppLog.trackNavigation(getString(R.string.ANAL_SEARCH, query));
        searchView.clearFocus();
        // The box is passed so its own window token is used, since the focus was just cleared.
        dismissKeyboard(searchView);
    }
}
