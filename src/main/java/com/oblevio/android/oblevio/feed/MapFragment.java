/*
 * Runs the map screen on BasePlaceFragment: it loads places around the current camera position,
 * opens details for real places, and on a location fix looks up the nearest city from a cached
 * city list. When that city is new it offers a city change through MainActivity and stores it as
 * the actual city.
 */
package com.oblevio.android.oblevio.feed;

import android.content.Intent;
import android.location.Location;
import android.text.format.DateUtils;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.api.request.LocationListRequest;
import com.oblevio.android.oblevio.activity.DetailActivity;
import com.oblevio.android.oblevio.activity.MainActivity;
import com.oblevio.android.oblevio.fragments.BasePlaceFragment;
import com.oblevio.android.prefs.AppPrefs;

public class MapFragment extends BasePlaceFragment {
	
	public static MapFragment newInstance() {
		return new MapFragment();
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		AppLog.trackScreen("Map Screen");
	}

	@Override
	protected void startLocationUpdates() {
		// Places come from the camera position, not from the device location; nothing loads until
		// the map exists.
		if (map != null) loadNearbyPlaces(map.getCameraPosition());
	}

	@Override
	protected void showPlace(KGApiPlace item) {
		// Stub places have no detail screen to open.
		if (!item.isStub()) {
			Intent intent = DetailActivity.newIntent(getContext(), item);
			startActivity(intent);
		}
	}

	@Override
	protected void onLocationReceived(final Location location) {
		if (isAdded()) {
			// The city lookup runs only while the map is not the visible screen.
			if (!getUserVisibleHint()) {
				final LocationListRequest request = new LocationListRequest();
				// The city list is cached for a week under a key holding the request language, so
				// each language has its own entry.
				getApi().executeCached(request, "loacations_"+request.resolveLanguage(), DateUtils.WEEK_IN_MILLIS, new ErrorMappingCallback<PagedResponse.CityPage>() {

					@Override
					public void onResult(PagedResponse.CityPage result, KGApiError error) {
						if (error == null && !result.getResults().isEmpty()) {
							double lat = location.getLatitude();
							double lon = location.getLongitude();
							double dist = Double.MAX_VALUE;
							KGApiCity nearestCity = result.getResults().get(0);
							// Pick the city whose coordinates are closest to the location
							for (KGApiCity c : result.getResults()) {
								// Distance is plain Euclidean on degrees: differences of 3 in
								// latitude and 4 in longitude give 5.
								double currDist = Math.sqrt(Math.pow(lat - c.getCoords().getLat().floatValue(), 2) + Math.pow(lon - c.getCoords().getLon().floatValue(), 2));
								if (currDist < dist) {
									dist = currDist;
									nearestCity = c;
								}
							}
							// A change is offered only when the nearest city differs from both the
							// stored actual city and the selected city, and while the map is still
							// attached. Either way, it becomes the actual city next.
							if (isAdded() && !AppPrefs.getInstance().getActualCity().equals(nearestCity.getSlug())
									&& !AppPrefs.getInstance().getCity().equals(nearestCity.getSlug())) {
								((MainActivity)getActivity()).offerCityChange(nearestCity);
							}
							AppPrefs.getInstance().setActualCity(nearestCity.getSlug());
						} else if (error != null && isAdded()) {
							// Failures are logged only while the fragment is attached, since
							// getString needs it.
							AppLog.error(getString(R.string.ANAL_FAIL_CITY_LIST_LOAD_CODE), error.getCode(), error.getMessage());
						}
					}
				});
			}
		}
	}

}
