/*
 * Reads a panorama id and a title from the launching intent, then asks the panorama fragment in
 * the street_view layout for its panorama asynchronously. When the panorama is ready, the stored
 * id positions it. panoId is the only state the two steps share, so it must be set before
 * getStreetViewPanoramaAsync is called.
 */
package com.david.oviedotourist.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.david.oviedotourist.R;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;

/**
 * Shows the street view panorama "panoId" of a site, titled with its "name".
 */
public class StreetViewActivity extends AppCompatActivity implements OnStreetViewPanoramaReadyCallback {

    /**
     * Written in onCreate before the async request and read only in onStreetViewPanoramaReady.
     */
    private String panoId;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.street_view);

        Bundle bundle = getIntent().getExtras();
        // A missing key falls back to the empty string for both the id and the title.
        panoId = bundle.getString("panoId", "");
        setTitle(bundle.getString("name", ""));

        StreetViewPanoramaFragment panoramaFragment = (StreetViewPanoramaFragment) getFragmentManager()
                .findFragmentById(R.id.street_view_panorama);
        // onStreetViewPanoramaReady runs later, once the panorama is available, not inside this
        // call.
        panoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        streetViewPanorama.setPosition(panoId);
    }
}
