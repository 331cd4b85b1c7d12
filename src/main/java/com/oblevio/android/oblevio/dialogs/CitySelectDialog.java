/*
 * Shows a dialog listing cities from the API and returns the one the user taps to the target
 * fragment. onCreateDialog builds the view and its empty adapter first, then onActivityCreated
 * starts a cached request whose callback fills that adapter. The callback sorts the cities by
 * title and pre-checks the row whose slug matches the city stored in AppPrefs. A tap sends the
 * city back as the "city_obj" extra with RESULT_OK and dismisses the dialog. A load error logs the
 * code, dismisses the dialog and shows a short offline toast.
 */
package com.oblevio.android.oblevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.oblevio.android.AppLog;
import com.oblevio.android.R;
import com.oblevio.android.adapter.CityAdapter;
import com.oblevio.android.api.request.LocationListRequest;
import com.oblevio.android.api.callback.ErrorMappingCallback;
import com.oblevio.android.api.model.json.KGApiCity;
import com.oblevio.android.api.model.json.KGApiError;
import com.oblevio.android.api.paging.PagedResponse;
import com.oblevio.android.oblevio.activity.BaseActivity;
import com.oblevio.android.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CitySelectDialog extends DialogFragment {

    /**
     * Hidden once the city list arrives successfully; on an error the dialog closes instead.
     */
    private ProgressBar progressBar;
    private ListView mListView;
    private CityAdapter adapter;

    public CitySelectDialog() {
        // do nothing
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(createContentView())
                .create();
        dialog.show();
        return dialog;
    }

    private View createContentView() {
        // Inflated with a null parent because the dialog window does not exist yet; the
        // AlertDialog supplies the container.
        final View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_city_select, null);

        // Starts empty and is filled only in responseCallback, so the list is blank until the
        // request returns.
        adapter = new CityAdapter(getActivity(), new ArrayList<KGApiCity>());
        mListView = (ListView) root.findViewById(R.id.city_select_list);
        mListView.setAdapter(adapter);
        // Single-choice mode lets setItemChecked in the callback highlight exactly one city, the
        // stored one.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(itemClickListener);

        progressBar = (ProgressBar) root.findViewById(R.id.city_loading_progress);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dlg_city_chooser_title));

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LocationListRequest request = new LocationListRequest();

        BaseActivity activity = (BaseActivity) getActivity();
        // The cache lifetime is one week. The cache key carries the request language, so each
        // language gets its own cached list.
        activity.getApiClient().executeCached(request,
                "loacations_" + request.resolveLanguage(),
                DateUtils.WEEK_IN_MILLIS,
                responseCallback);
    }

    /**
     * The row position indexes the adapter, which holds the title-sorted list, so no mapping back
     * to the API order is needed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            KGApiCity city = adapter.getItem(position);
            // A null item is only logged and the dialog stays open, so nothing is sent back.
            if (city == null) {
                AppLog.debug("Null city selected at position : %d of %d", position, adapter.getCount());
            } else {
                AppLog.log("city selected : %s (%s)", city.getSlug(), city.getTitle());

                Intent intent = new Intent();
                intent.putExtra("city_obj", city);

                // Calls the target fragment's onActivityResult directly rather than going through
                // the activity, so setTargetFragment must have been called before the dialog is
                // shown.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        }
    };

    private ErrorMappingCallback<PagedResponse.CityPage> responseCallback = new ErrorMappingCallback<PagedResponse.CityPage>() {

        @Override
        public void onResult(PagedResponse.CityPage response, KGApiError error) {
            if (error == null) {
                progressBar.setVisibility(View.GONE);
                List<KGApiCity> loadedCities = response.getResults();
                // Sorts the response list in place with String.compareTo, which is case-sensitive:
                // "Zurich" sorts before "amsterdam" because uppercase letters come first.
                Collections.sort(loadedCities, new Comparator<KGApiCity>() {
                    @Override
                    public int compare(KGApiCity lhs,
                                       KGApiCity rhs) {
                        return compareByTitle(lhs, rhs);
                    }

                    public int compareByTitle(KGApiCity lhs,
                                              KGApiCity rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
                // Clearing before addAll replaces any earlier contents instead of appending a
                // second copy.
                adapter.clear();
                adapter.addAll(loadedCities);

                // The stored city is a slug and is matched case-insensitively. The first match
                // wins. If there is no match, for example because no city is stored, selectedIndex
                // stays -1 and no row is checked.
                String selectedCityCode = AppPrefs.getInstance().getCity();
                int selectedIndex = -1;
                for (KGApiCity city : loadedCities) {
                    if (city.getSlug().equalsIgnoreCase(selectedCityCode)) {
                        // The adapter now holds the same sorted list, so its position equals the
                        // loop's index.
                        selectedIndex = adapter.getPosition(city);
                        break;
                    }
                }
                if (selectedIndex != -1) {
                    mListView.setItemChecked(selectedIndex, true);
                }

            } else if (isAdded()) {
                // A dialog dismissed before the failure came has nothing left to close.
                AppLog.error(getString(R.string.ANAL_FAIL_CITY_LIST_LOAD_CODE), error.getCode(), error.getMessage());

                // Close by offline.
                CitySelectDialog.this.dismiss();
                Toast.makeText(getActivity(), R.string.msg_offline, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
