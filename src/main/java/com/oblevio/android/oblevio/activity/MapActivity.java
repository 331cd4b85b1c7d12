package com.oblevio.android.oblevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.oblevio.android.R;
import com.oblevio.android.api.model.json.item.KGApiPlace;
import com.oblevio.android.oblevio.fragments.PlaceMapFragment;
import com.oblevio.android.util.StringUtils;

/**
 * One place on the map. navigate is set when the map was opened from that place's own detail
 * screen: a tap on its pin then returns there instead of opening the place again.
 */
public class MapActivity extends BaseActivity {

    private static final String EXTRA_PLACE = "place";
    private static final String EXTRA_NAVIGATE = "navigate";

    public static Intent newIntent(Context context, KGApiPlace place, boolean navigate) {
        Intent intent = new Intent(context, MapActivity.class);
        // The place goes in as a Serializable extra and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(EXTRA_PLACE, place);
        intent.putExtra(EXTRA_NAVIGATE, navigate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Start this activity through newIntent: place must be present, since getTitle is called
        // on it unchecked.
        KGApiPlace place = (KGApiPlace) getIntent().getSerializableExtra(EXTRA_PLACE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has to come first, or getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(StringUtils.capitalizeFirst(place.getTitle()));

        // The fragment manager restores the fragment itself after a recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, PlaceMapFragment.newInstance(place, getIntent().getBooleanExtra(EXTRA_NAVIGATE, false)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, so it returns to whichever screen opened the map.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
