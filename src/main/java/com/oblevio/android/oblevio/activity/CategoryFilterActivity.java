package com.oblevio.android.oblevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.PageCategoryAdapter;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.KGApiPageCategory;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.LocationPagesRequest;
import com.oblevio.android.prefs.AppPrefs;

/**
 * The city's other categories of events and places; the chosen one is returned as "title" and
 * "category".
 */
public class CategoryFilterActivity extends BaseActivity {

    private static final String[] PAGES = {"events", "places"};

    private PageCategoryAdapter adapter;
    private View progressView;
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.feed_filter_other);

        progressView = findViewById(R.id.category_filter_progress);
        adapter = new PageCategoryAdapter();
        adapter.setClickListener(this::onCategoryClick);
        RecyclerView list = findViewById(R.id.category_filter_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // The lists are kept a day under the keys the city change clears.
        pending = PAGES.length;
        for (String page : PAGES) {
            getApiClient().executeCached(new LocationPagesRequest(AppPrefs.getInstance().getCity(), page), "pages/" + page,
                    DateUtils.DAY_IN_MILLIS, new ErrorMappingCallback<PagedResponse.PageCategoryPage>() {
                        @Override
                        public void onResult(PagedResponse.PageCategoryPage result, KGApiError error) {
                            if (error == null) {
                                adapter.addAll(result.getResults());
                                adapter.notifyDataSetChanged();
                            } else {
                                AppLog.error("Failed to load categories (%d): %s", error.getCode(), error.getMessage());
                            }
                            if (--pending == 0) {
                                progressView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    private void onCategoryClick(View view, int position) {
        KGApiPageCategory category = adapter.getItem(position);
        setResult(Activity.RESULT_OK, new Intent().putExtra("title", category.getTitle()).putExtra("category", category.getName()));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
