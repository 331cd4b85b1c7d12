/*
 * Runs the home feed screen: it wires a FeedAdapter and a FeedLoader presenter to the list views
 * inherited from BaseFragment, and implements FeedView so the presenter can push items, headers,
 * promos and favorite updates back into it. Local broadcasts about city, auth, image size and
 * favorites arrive through one receiver, registered once in onCreate and removed in onDestroy. A
 * collapsible filter panel with a shadow overlay hosts a FeedFilterFragment whose changes become
 * presenter settings and a refresh. Because the instance is retained, adapter, presenter and flags
 * outlive view recreation, while view references are dropped in onDestroyView.
 */
package com.oblevio.android.oblevio.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.BaseItemAdapter;
import com.oblevio.android.adapter.FeedAdapter;
import com.oblevio.android.adapter.FeedAdapter2;
import com.oblevio.android.api.ApiManager;
import com.oblevio.android.api.ApiSession;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiFeedCategory;
import com.oblevio.android.api.model.json.KGApiPromo;
import com.oblevio.android.api.model.json.item.KGApiFeedItem;
import com.oblevio.android.api.model.json.item.KGApiItem;
import com.oblevio.android.api.request.PageRequest;
import com.oblevio.android.oblevio.FeedView;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.fragments.BaseFragment;
import com.oblevio.android.oblevio.fragments.FeedFilterFragment;
import com.oblevio.android.oblevio.dialogs.CitySelectDialog;
import com.oblevio.android.oblevio.loaders.FeedLoader;
import com.oblevio.android.prefs.AppPrefs;
import com.oblevio.android.util.AppUtils;
import com.oblevio.android.util.Dialogs;
import com.oblevio.android.util.RateHelper;
import com.oblevio.android.views.FeedCityHeaderView;
import com.oblevio.android.views.FeedFeaturedHeaderView;
import com.oblevio.android.views.SwipeableLineraLayout;
import com.oblevio.android.views.decoration.SpaceItemDecoration;

import java.util.List;

/**
 * Home feed screen. Broadcasts that arrive while the screen is hidden only set flags, and
 * onVisibilityChanged acts on those flags.
 */
public class FeedFragment extends BaseFragment implements FeedAdapter2.FeedItemListener, FeedFilterFragment.FilterListener, FeedView {

	/**
	 * Request code given to CitySelectDialog as its target request code; onActivityResult acts
	 * only on results carrying it.
	 */
	private static final int REQ_CITY_SELECT = 104;

	/**
	 * The next three flags record changes seen while the screen was hidden; onVisibilityChanged
	 * and onResume consume and clear them.
	 */
	private boolean imageSizeChanged = false;
	private boolean cityChanged = false;
	private boolean authChanged = false;
	/**
	 * True when the panel should collapse once loading finishes; a manual open through the filter
	 * bar sets it to false.
	 */
	private boolean autoCollapse = true;
	private FeedAdapter adapter;
	private FeedLoader presenter;
	private View filterBar;
	private TextView filterValue;
	private SwipeableLineraLayout filterContainer;
	private View shadowOverlay;
	private FeedFeaturedHeaderView eventHeader;
	private FeedCityHeaderView cityHeader;
	private FeedFilterFragment filterFragment;

	public static FeedFragment newInstance() {
		return new FeedFragment();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			// The layout is only rebuilt on the next onVisibilityChanged, by setting the adapter
			// again.
			case "ACTION_IMAGE_SIZE_SETTINGS_CHANGED":
				imageSizeChanged = true;
				invalidateContent();
				break;
			case "ACTION_CITY_CHANGED":
				if (isAdded()) {
					// A visible feed reloads right away; a hidden one sets the flag and reloads on
					// its next onVisibilityChanged.
					if (getUserVisibleHint()) {
						presenter.refresh();
					} else {
						cityChanged = true;
						invalidateContent();
					}
				}
				break;
			// Consumed by onResume if the screen is visible, otherwise by the next
			// onVisibilityChanged.
			case "ACTION_AUTH_STATUS_CHANGED":
				authChanged = true;
				invalidateContent();
				break;
			case "ACTION_ITEM_FAVORED":
				if (isAdded()) {
					KGApiItem item = (KGApiItem)intent.getSerializableExtra("item");
					if (item != null) {
						// Items match on both id and ctype; a negative index means the item is not
						// in this feed and is skipped.
						int index = adapter.indexOfFeedItem(item.getId(), item.getCtype());
						if (index >= 0) {
							updateFavorite(index, item.getFavoriteId(), item.getFavoritesCount());
						}
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment survives configuration changes, so onCreate runs once per instance and the
		// receiver is registered exactly once.
		setRetainInstance(true);
		adapter = new FeedAdapter();
		adapter.setListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NETWORK_STATUS_CHANGED");
		filter.addAction("ACTION_AUTH_STATUS_CHANGED");
		filter.addAction("ACTION_CITY_CHANGED");
		filter.addAction("ACTION_IMAGE_SIZE_SETTINGS_CHANGED");
		filter.addAction("ACTION_ITEM_FAVORED");
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
		broadcastManager.registerReceiver(broadcastReceiver, filter);
		// The presenter gets this fragment as its FeedView and calls back into it with results.
		presenter = new FeedLoader(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields assigned below belong to BaseFragment and are replaced each time the view is
		// rebuilt.
		final View v = inflater.inflate(R.layout.fragment_feed_main, container, false);
		recyclerView = (RecyclerView) v.findViewById(R.id.feed_list_view);
		progressView = v.findViewById(R.id.feed_loading_progress);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.feed_refresh_control);
		emptyRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.feed_empty_refresh_control);
		emptyViewContainer = (ViewGroup) v.findViewById(R.id.feed_empty_view);
		filterBar = v.findViewById(R.id.feed_filter_bar);
		filterValue = (TextView) v.findViewById(R.id.feed_filter_value);
		filterContainer = (SwipeableLineraLayout) v.findViewById(R.id.feed_filter_container);
		shadowOverlay = v.findViewById(R.id.feed_shadow_overlay);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 8));
		filterBar.setOnClickListener(v -> onFilterBarClick(v));
		// The panel starts hidden; onFilterChanged moves it above the screen so a later show
		// slides it into place.
		filterContainer.setVisibility(View.GONE);
		filterContainer.setOnTranslationChangeListener(new SwipeableLineraLayout.OnTranslationChangeListener() {
			
			@Override
			public void onTranslationChanged(int y, int height) {
				// Shadow fades as the panel slides away: y = -150 with height 300 gives alpha 1 -
				// 150/300 = 0.5, and y = 0 gives full opacity.
				float alpha = 1 - ((float) Math.abs(y)) / (float) height;
				shadowOverlay.setAlpha(alpha);
			}
			
			@Override
			public void onShown(boolean showAnimation) {
				if (showAnimation) {
					shadowOverlay.animate().alpha(1).start();
				} else {
					shadowOverlay.setAlpha(1);
				}
				// A clickable overlay takes taps over the list while the panel is open, and
				// onShadowClick checks this flag before hiding.
				shadowOverlay.setClickable(true);
				((MainActivity) getActivity()).hideBottomNavigation(true);
				((MainActivity) getActivity()).hideFloatingViews();
			}
			
			@Override
			public void onHidden(boolean showAnimation) {
				if (showAnimation) {
					shadowOverlay.animate().alpha(0).start();
				} else {
					shadowOverlay.setAlpha(0);
				}
				shadowOverlay.setClickable(false);
				((MainActivity) getActivity()).showBottomNavigation(true);
			}
		});
		shadowOverlay.setOnClickListener(v -> onShadowClick(v));
		// The panel is hidden at start, so the overlay must not catch taps yet.
		shadowOverlay.setClickable(false);
		eventHeader = new FeedFeaturedHeaderView(getContext());
		cityHeader = new FeedCityHeaderView(getContext());
		// Headers are built once for each view and added to headerAdapter in setHeader.
		cityHeader.refreshCity();
		cityHeader.setCityClickListener(v -> showCitySelector(v));
	}

	final void onFilterBarClick(View view) {
		// Keeps a panel the user opened from closing by itself when hideFilter runs after the next
		// load.
		autoCollapse = false;
		this.filterContainer.show();
	}

	final void onShadowClick(View view) {
		if (shadowOverlay.isClickable()) {
			filterContainer.hide();
		}
	}

	final void showCitySelector(View v) {
		// The city list needs the network; offline, only a toast is shown.
		if (ApiManager.isNetworkAvailable(getContext())) {
			DialogFragment currentDialog = new CitySelectDialog();
			currentDialog.setTargetFragment(this, REQ_CITY_SELECT);
			currentDialog.show(getFragmentManager(), CitySelectDialog.class.getSimpleName());
		} else {
			Toast.makeText(getContext(), R.string.msg_offline, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CITY_SELECT) {
			if (resultCode == Activity.RESULT_OK) {
				// AppUtils.onCitySelected gets the picked city and the choice is logged by title.
				if (data.hasExtra("city_obj")) {
					KGApiCity city = (KGApiCity) data.getSerializableExtra("city_obj");
					AppUtils.onCitySelected(getHostActivity(), city);
					AppLog.trackAction(String.format("City select: %s", city.getTitle()));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers an auth change that arrived while this screen was already the visible one, so no
		// onVisibilityChanged would follow.
		if (getUserVisibleHint() && authChanged) {
			presenter.refresh();
			authChanged = false;
		}

	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// A fresh FeedFilterFragment is put in the panel each time the screen is shown, with this
		// fragment as its listener.
		if (visible) {
			filterFragment = FeedFilterFragment.newInstance();
			filterFragment.setListener(this);
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.feed_filter_container, filterFragment)
					.commit();
		}
		// Shown, the new filter fragment's applyFilter refreshes the feed, pending changes
		// included; otherwise pending changes refresh it once.
		if (!visible && (authChanged || cityChanged)) {
			presenter.refresh();
		}
		// Both flags are cleared whether or not a refresh ran, so each change triggers at most one
		// reload.
		authChanged = false;
		cityChanged = false;
		if (imageSizeChanged) {
			// Setting the adapter again makes every row rebind with the new image size; the first
			// visible position is restored so the list does not jump to the top.
			LinearLayoutManager mgr = (LinearLayoutManager) recyclerView.getLayoutManager();
			int pos = mgr.findFirstVisibleItemPosition();
			recyclerView.setAdapter(headerAdapter);
			recyclerView.scrollToPosition(pos);
			imageSizeChanged = false;
			onContentReloaded();
		}
		AppLog.trackScreen("Home Screen");
	}

	@Override
	public void onHide() {
		super.onHide();
		((MainActivity) getActivity()).hideFloatingViews();
	}

	@Override
	public void onDestroyView() {
		// The instance is retained, so view references and the panel's listener are released here
		// to avoid holding the old view tree.
		filterBar = null;
		filterContainer.setOnTranslationChangeListener(null);
		filterContainer = null;
		shadowOverlay = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		adapter.clear();
		adapter = null;
		// Unregisters the receiver added in onCreate so broadcasts stop reaching a destroyed
		// fragment.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
		broadcastManager.unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
		filterFragment = null;
		presenter = null;
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Back first closes an open filter panel instead of passing to BaseFragment.
		if (filterContainer.getVisibility() == View.VISIBLE) {
			filterContainer.hide();
			return false;
		} else {
			return super.onBackPressed();
		}
	}
	@Override
	public void loadMore() {
		presenter.loadNextPage();
	}

	@Override
	public BaseItemAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onRefresh() {
		presenter.refresh();
	}

	@Override
	public void hideFilter() {
		// Ends the progress shown by onFilterChanged; the panel collapses only when the change
		// came without a manual open.
		filterFragment.setProgressVisible(false);
		if (autoCollapse) {
			filterContainer.hide();
		}
	}

	@Override
	public void appendItems(List items, String title, int totalCount) {
		super.appendItems(items, title, totalCount);
		// The city header shows the total count reported for the feed, not the number of items
		// loaded so far.
		cityHeader.setItemsCount(totalCount);
	}

	@Override
	public void showRatePrompt() {
		// Rate prompt and promo are inserted at fixed adapter positions, then the whole list is
		// redrawn.
		adapter.add(18, new RateHelper.RateStateHolder());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showPromo(KGApiPromo promo) {
		adapter.add(20, promo);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setHeader(KGApiFeedItem headerItem) {
		int margin = getResources().getDimensionPixelSize(R.dimen.margin_default);
		// The event header appears only for an item whose ctype is "event"; with it the list gets
		// no top padding so the header sits flush, without it every side gets the default margin.
		if (headerItem != null && "event".equals(headerItem.getCtype())) {
			eventHeader.setItem(headerItem);
			eventHeader.setOnClickListener(v -> openDetails(headerItem, v));
			headerAdapter.addHeaderView(eventHeader);
			recyclerView.setPadding(margin, 0, margin, margin);
		} else {
			recyclerView.setPadding(margin, margin, margin, margin);
		}
		cityHeader.refreshCity();
		// The city header is added on every call, after the optional event header.
		headerAdapter.addHeaderView(cityHeader);
		recyclerView.setAdapter(headerAdapter);
	}

	private void openDetails(KGApiFeedItem headerItem, View v) {
		Intent intent = DetailActivity.newIntent(getContext(), headerItem);
		startActivity(intent);
	}

	@Override
	public void removeHeaders() {
		super.removeHeaders();
		// Both header views are removed, including any that were never added.
		headerAdapter.removeHeaderView(eventHeader);
		headerAdapter.removeHeaderView(cityHeader);
		headerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(View v, int index) {
		filterContainer.hide();
		((MainActivity) getActivity()).hideFloatingViews();
		// A click on a row that is no longer bound gives NO_POSITION, so only the panel and
		// floating views are hidden.
		if (index != RecyclerView.NO_POSITION) {
			KGApiFeedItem item = (KGApiFeedItem) adapter.getItem(index);
			Intent intent = DetailActivity.newIntent(getContext(), item);
			startActivity(intent);
		}
	}

	@Override
	public void onItemLongClick(View view, int index) {
		// Favoriting needs a login; logged-out users get the login dialog instead of a toggle.
		if (!ApiSession.isLoggedIn()) {
			Dialogs.showLoginDialog(getHostActivity());
			notifyItemsChanged();
		} else {
			KGApiFeedItem item = (KGApiFeedItem) adapter.getItem(index);
			presenter.toggleFavorite(item, index);
		}
	}

	@Override
	public void updateFavorite(int index, Long favoriteId, int favoritesCount) {
		// The presenter reports the result of toggleFavorite here, and the item-favored broadcast
		// also lands here.
		adapter.updateFeedItem(index, favoriteId, favoritesCount);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFilterChanged(KGApiFeedCategory category, Long dateStart,
			Long dateEnd, String period, boolean free) {

		// The page type comes from the category URL; for MAIN with an end date it becomes EVENTS,
		// and for MAIN without one the start date is dropped, so the presenter never gets a lone
		// start date on the main page.
		PageRequest.PageType catType = PageRequest.PageType.fromPath(category.getUrl());
		// On the main page an end date switches to events; without one the start date is dropped
		if (catType == PageRequest.PageType.MAIN) {
			if (dateEnd != null) {
				catType = PageRequest.PageType.EVENTS;
			} else {
				dateStart = null;
			}
		}
		presenter.setDateFrom(dateStart);
		presenter.setDateTo(dateEnd);
		presenter.setFree(free);
		presenter.setPageType(catType);
		presenter.setTag(category.getKey());
		// All filter settings must be set before refresh, since refresh uses them to build the new
		// request.
		presenter.refresh();
		// A title "Concerts" with period "Today" shows "Concerts, Today"; a null period shows the
		// title alone.
		filterValue.setText(String.format("%s%s", category.getTitle(), period == null ? "" : ", " + period));
		if (filterContainer.getVisibility() != View.VISIBLE) {
			// A hidden panel is measured and placed one full height above its slot, so that show
			// can slide it down.
			filterContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			filterContainer.setTranslationY(-filterContainer.getMeasuredHeight());
		}
		if (!catType.equals(PageRequest.PageType.MAIN)) {
			// Any non-MAIN selection, including MAIN turned into EVENTS by an end date, marks the
			// filter as used.
			AppPrefs.getInstance().setFilterUsed(true);
		}
		// Progress stays visible until the presenter calls hideFilter.
		filterFragment.setProgressVisible(true);
		autoCollapse = true;
	}
}
