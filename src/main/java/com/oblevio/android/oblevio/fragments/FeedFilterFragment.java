/*
 * Lets the user narrow the feed by category, date range and a free-only flag, and reports each
 * change to a FilterListener. Categories are a fixed list built in onCreate and shown in a
 * three-column grid, and the last tile opens CategoryFilterActivity to pick a custom category.
 * Dates come from the Today and Weekend tiles or from a popup whose first item opens
 * DatePickerFragment, with the result returning through onActivityResult. The chosen category,
 * date bounds, label and preset are kept in fields, and the change paths call applyFilter, which
 * saves the grid position and notifies the listener.
 */
package com.oblevio.android.oblevio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.CategoryGridAdapter;
import com.oblevio.android.api.model.json.KGApiFeedCategory;
import com.oblevio.android.oblevio.activity.CategoryFilterActivity;
import com.oblevio.android.oblevio.dialogs.DatePickerFragment;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.DateUtils;
import com.oblevio.android.views.decoration.GridDividerDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedFilterFragment extends BaseScreenFragment implements View.OnClickListener {
    /**
     * Grid items in display order. Positions are saved to AppPrefs, so reordering the list changes
     * what a stored filter restores; the last entry is the custom-category tile.
     */
    private final List<KGApiFeedCategory> categories = new ArrayList<>();
    private FilterListener listener;

    private CategoryGridAdapter categoryAdapter;
    private RecyclerView categoryRecycler;
    private TextView todayView;
    private TextView weekendView;
    private View dateView;
    private CheckedTextView freeCheckbox;
    private ProgressBar progressBar;
    private PopupMenu datePopupMenu;

    /**
     * Category sent to the listener; it stays null until read from the adapter, and applyFilter
     * does nothing while it is null.
     */
    private KGApiFeedCategory selectedCategory;
    /**
     * Bounds are in seconds (the Today preset takes them from DateUtils.nowSeconds) and both stay
     * null while no date limit applies.
     */
    private Long dateFrom;
    private Long dateUntil;
    private String dateLabel;
    /**
     * Preset behind the current dates; it picks the tile that is re-highlighted when the popup
     * closes and supplies the analytics description.
     */
    private DatePreset dateRange = DatePreset.All;

    public static FeedFilterFragment newInstance() {
        return new FeedFilterFragment();
    }

    public void setListener(@Nullable FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nine tiles are built either way: seven fixed ones, then lists or bars depending on
        // AppUtils.isVkFeedEnabled, then the custom tile, filling three rows of the three-column
        // grid.
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_all), "main", null, getResources().getDrawable(R.drawable.filter_best)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_exhibitions), "content", "exhibitions", getResources().getDrawable(R.drawable.filter_exhibition)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_concerts), "content", "concerts", getResources().getDrawable(R.drawable.filter_concert)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_theater), "content", "theater", getResources().getDrawable(R.drawable.filter_theater)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_festivals), "content", "festival", getResources().getDrawable(R.drawable.filter_festivals)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_activities), "content", "recreation", getResources().getDrawable(R.drawable.filter_activities)));
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_kids), "content", "kids", getResources().getDrawable(R.drawable.filter_kids)));
        if (AppUtils.isVkFeedEnabled()) {
            categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_lists), "lists", null, getResources().getDrawable(R.drawable.filter_recommendation)));
        } else {
            categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_bars), "content", "bars", getResources().getDrawable(R.drawable.filter_bars)));
        }
        // Must stay last: onCategoryClick, applyFilter and onActivityResult treat index size() - 1
        // as this tile, whose title is replaced by the CategoryFilterActivity result.
        categories.add(new KGApiFeedCategory(getString(R.string.feed_filter_other), "content", null, getResources().getDrawable(R.drawable.filter_more)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_filter, container, false);

        categoryRecycler = (RecyclerView) view.findViewById(R.id.filter_category_picker);
        todayView = (TextView)view.findViewById(R.id.filter_date_picker_today);
        weekendView = (TextView)view.findViewById(R.id.filter_date_picker_weekend);
        dateView = view.findViewById(R.id.filter_date_picker_date);
        freeCheckbox = (CheckedTextView)view.findViewById(R.id.filter_free_checkbox);
        progressBar = (ProgressBar)view.findViewById(R.id.filter_loading_progress);

        // The popup is anchored to the date tile, and item ids 1 and 2 are the values
        // onMenuItemSelected switches on.
        datePopupMenu = new PopupMenu(getActivity(), dateView);
        datePopupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.feed_filter_date_choose);
        datePopupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.feed_filter_anytime);
        datePopupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        datePopupMenu.setOnDismissListener(this::onPopupDismissed);

        return view;
    }

    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The preset becomes Custom as soon as the picker is shown, before any date comes
            // back, so closing the popup keeps the date tile highlighted; the dates themselves
            // arrive in onActivityResult under request code 102.
            case 1:
                showDatePicker();
                dateRange = DatePreset.Custom;
                return true;
            case 2:
                // Clearing all three fields sends null bounds and a null label to the listener,
                // meaning no date limit.
                dateFrom = null;
                dateUntil = null;
                dateLabel = null;
                dateRange = DatePreset.All;
                // The filter is re-sent only while the grid has a selection; -1 means no category
                // tile is selected.
                if (categoryAdapter.getSelectedItemPosition() != -1) {
                    applyFilter();
                }
                dateView.setSelected(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * The date tile is highlighted while the popup is open; dismissing the popup highlights the
     * tile of the date filter in effect again.
     */
    private void onPopupDismissed(PopupMenu popupMenu) {
        selectDateView(dateRange == DatePreset.Today ? todayView : dateRange == DatePreset.Weekend ? weekendView : dateRange == DatePreset.Custom ? dateView : null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts at the grid position last saved by applyFilter, so the previous
        // non-custom category is restored.
        categoryAdapter = new CategoryGridAdapter(categories, AppPrefs.getInstance().getFeedFilter());
        categoryAdapter.setClickListener((v, pos) -> onCategoryClick(v, pos));
        categoryRecycler.setAdapter(categoryAdapter);

        // Let the grid measure its whole height inside the scrolling parent
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3){
            {
                setAutoMeasureEnabled(true);
            }
        };
        categoryRecycler.setLayoutManager(glm);
        categoryRecycler.addItemDecoration(new GridDividerDecoration(getActivity(), 3));
        categoryRecycler.setNestedScrollingEnabled(false);

        todayView.setOnClickListener(this);
        weekendView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        freeCheckbox.setOnClickListener(this);

        ((CardView)view.findViewById(R.id.filter_date_container)).setPreventCornerOverlap(false);
        ((CardView)view.findViewById(R.id.filter_category_container)).setPreventCornerOverlap(false);
    }

    @SuppressWarnings("UnusedParameters")
    final void onCategoryClick(View view, int position) {
        // The custom tile does not change the selection here; it waits for CategoryFilterActivity
        // to answer under request code 103.
        if (position == categories.size() - 1) {
            startActivityForResult(new Intent(getContext(), CategoryFilterActivity.class), 103);
        } else {
            selectedCategory = categoryAdapter.getSelectedCategory();
            applyFilter();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated has built the adapter, so it reads the restored selection
        // and pushes the initial filter; the callback reaches a listener only if setListener was
        // called before this point.
        selectedCategory = categoryAdapter.getSelectedCategory();
        applyFilter();
    }

    @Override
    public void onDestroyView() {
        // View references are dropped so the destroyed layout is not held; categoryAdapter lives
        // until onDestroy and is replaced in the next onViewCreated.
        categoryRecycler.removeAllViewsInLayout();
        categoryRecycler.setAdapter(null);
        categoryRecycler = null;
        todayView = null;
        weekendView = null;
        dateView = null;
        freeCheckbox = null;
        progressBar = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        categoryAdapter = null;
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter_date_picker_today:
                selectDateView(view);
                // Today runs from the current moment to DateUtils.getTomorrowEarlyMorning, and the
                // label is the tile's own text.
                dateFrom = DateUtils.nowSeconds();
                dateUntil = DateUtils.getTomorrowEarlyMorning();
                dateLabel = todayView.getText().toString();
                dateRange = DatePreset.Today;
                if (categoryAdapter.getSelectedItemPosition() != -1) {
                    applyFilter();
                }
                break;
            case R.id.filter_date_picker_weekend:
                selectDateView(view);
                dateFrom = DateUtils.getFridayEveningSeconds();
                dateUntil = DateUtils.getSundayLateSeconds();
                dateLabel = weekendView.getText().toString();
                dateRange = DatePreset.Weekend;
                if (categoryAdapter.getSelectedItemPosition() != -1) {
                    applyFilter();
                }
                break;
            case R.id.filter_date_picker_date:
                selectDateView(view);
                // The date tile stays highlighted while its popup is open; onPopupDismissed
                // restores the tile that matches dateRange afterwards.
                datePopupMenu.show();
                break;
            case R.id.filter_free_checkbox:
                // The checkbox state is flipped by hand on each click and later read by
                // applyFilter through isChecked.
                freeCheckbox.toggle();
                if (categoryAdapter.getSelectedItemPosition() != -1) {
                    applyFilter();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // We'll receive a result from DatePickerFragment
            dateFrom = data.getLongExtra("dateFrom", DateUtils.nowSeconds());
            dateUntil = data.getLongExtra("dateUntil", DateUtils.getTomorrowEarlyMorning());
            dateLabel = DateUtils.formatDayMonth(new Date(dateFrom * 1000), AppPrefs.getInstance().getCityTimeZone());
            selectDateView(dateView);
            if (categoryAdapter.getSelectedItemPosition() != -1) {
                applyFilter();
            }
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            String title = data.getStringExtra("title");
            // The custom tile takes the returned title and becomes the selected grid position, and
            // the category is rebuilt from the returned title and category with type content; this
            // path applies the filter without checking the grid selection.
            categories.get(categories.size() - 1).setTitle(title);
            categoryAdapter.setSelectedPosition(categories.size() - 1);
            selectedCategory = new KGApiFeedCategory(title, "content", data.getStringExtra("category"), null);
            applyFilter();
        }
    }

    public void setProgressVisible(boolean visible) {
        // Calls are ignored while the fragment is not attached to an activity.
        if (isAdded()) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void applyFilter() {
        // Nothing is sent until both a listener and a category are set.
        if (listener == null || selectedCategory == null) return;
        // The custom tile's position is not saved, because only the position is stored and the
        // returned category is held only in selectedCategory.
        if (categoryAdapter.getSelectedItemPosition() != categories.size() - 1) {
            AppPrefs.getInstance().setFeedFilter(categoryAdapter.getSelectedItemPosition());
        }
        listener.onFilterChanged(selectedCategory, dateFrom, dateUntil, dateLabel, freeCheckbox.isChecked());
        // The analytics event combines the category title with the preset description, for example
        // a title such as Concerts together with today.
        AppLog.trackNavigation(String.format(getString(R.string.ANAL_QUICK_FILTER), selectedCategory.getTitle(), dateRange.getDescription()));
    }

    /**
     * Deselects all three date tiles, then selects the given one; passing null leaves none
     * selected.
     */
    private void selectDateView(View view) {
        todayView.setSelected(false);
        weekendView.setSelected(false);
        dateView.setSelected(false);
        if (view != null) view.setSelected(true);
    }

    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        // Request code 102 routes the picker's result to this fragment's onActivityResult, and the
        // current start in seconds is passed as date when one is set.
        newFragment.setTargetFragment(this, 102);
        Bundle args = new Bundle();
        if (dateFrom != null) {
            args.putLong("date", dateFrom);
        }

        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Date presets; each description is the text that applyFilter puts in the analytics event.
     */
    public enum DatePreset {
        All("all"),
        Today("today"),
        Weekend("weekend"),
        Custom("custom date");

        private String description;

        DatePreset(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Receives every filter change. dateFrom and dateUntil are in seconds, or both null when there
     * is no date limit, and isFree mirrors the checkbox.
     */
    public interface FilterListener {
        void onFilterChanged(KGApiFeedCategory selectedCategory, Long dateFrom, Long dateUntil, String dateLabel, boolean isFree);
    }
}
