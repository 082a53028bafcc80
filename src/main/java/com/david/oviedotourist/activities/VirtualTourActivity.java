/*
 * Shows sites as markers on a satellite Google map. Two asynchronous results are needed, the map
 * from getMapAsync and the site list, and the two flags let whichever arrives last draw the
 * markers. With the isEvent extra a one-element list is built from the extras; otherwise every
 * site under the Firebase sites node is read once and kept only if its type is in the
 * prf_site_type preference set. The camera centres on the site whose id came in the extras, or on
 * the first site, and with isSite a tapped info window opens SiteDetailActivity for the site with
 * that title.
 */
package com.david.oviedotourist.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.david.oviedotourist.R;
import com.david.oviedotourist.pojo.GeoCoordinate;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.pojo.SiteType;
import com.david.oviedotourist.utilities.MyNotifications;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VirtualTourActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    private static final String SITES_CHILD = "sites/";
    /**
     * Zoom level passed to newLatLngZoom when centring on the chosen site.
     */
    private static final int MAP_ZOOM = 16;

    private LinearLayout linearLayout;
    private SharedPreferences preferences;
    /**
     * Markers are drawn only when both are true; onMapReady checks the database flag, and the
     * Firebase callback checks the map flag and calls onMapReady itself.
     */
    private boolean isDatabaseLoaded, isGoogleMapLoaded;
    private List<Site> siteList;
    private GoogleMap map;
    /**
     * Index in siteList of the site to centre on; checkSitePosition returns 0 when the id is not
     * found.
     */
    private int sitePosition;
    /**
     * Kept as a field because onMapReady reads isSite from it later.
     */
    private Bundle bundle;

    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle saveInstanceState) {

        super.onCreate(saveInstanceState);

        //The booleans initialization
        isDatabaseLoaded = false;
        isGoogleMapLoaded = false;

        setContentView(R.layout.virtual_tour);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        linearLayout = findViewById(R.id.ly_content);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.virtual_map);
        // onMapReady is called back once the map is ready, and may come before or after the site
        // data.
        mapFragment.getMapAsync(this);

        String siteId;
        siteList = new ArrayList<>();
        bundle = getIntent().getExtras();

        // The event path is synchronous, so isDatabaseLoaded is already true when the map arrives,
        // and the one-element list gives position 0.
        if (bundle != null && bundle.getBoolean("isEvent", false)) {

            Site site = new Site();

            site.setId(bundle.getString("id", ""));
            site.setName(bundle.getString("name", ""));
            site.setsCoordinate(new GeoCoordinate(bundle.getDouble("eventLatitude", 0),
                    bundle.getDouble("eventLongitude", 0)));
            // The type string must be one of the four names handled by checkEventType, which
            // returns null for any other.
            site.setType(checkEventType(bundle.getString("type", "")));

            siteList.add(site);

            siteId = site.getId();
            sitePosition = checkSitePosition(siteId);
            isDatabaseLoaded = !siteList.isEmpty();

        } else {

            databaseReference = FirebaseDatabase.getInstance().getReference().child(SITES_CHILD);
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {

                        for (DataSnapshot element : dataSnapshot.getChildren()) {

                            Site site = element.getValue(Site.class);

                            // If no type set was ever saved, checkSiteType rejects every site, the
                            // list stays empty and no markers are drawn.
                            if (checkSiteType(site.getType())) {
                                siteList.add(site);
                            }
                        }
                        isDatabaseLoaded = !siteList.isEmpty();

                        //The position is needed even if the map is not ready yet
                        sitePosition = bundle != null ? checkSitePosition(bundle.getString("id", null)) : 0;

                        // If the map arrived first, markers are drawn now; otherwise onMapReady
                        // will find isDatabaseLoaded already true.
                        if (isGoogleMapLoaded) {
                            onMapReady(map);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    MyNotifications.createToastNotification(VirtualTourActivity.this,
                            R.string.server_conexion_cancelled, Toast.LENGTH_LONG);
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        isGoogleMapLoaded = true;

        if (isDatabaseLoaded) {
            // Hides the ly_content layout once there are sites to draw.
            linearLayout.setVisibility(View.INVISIBLE);
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            if (bundle != null) {

                if (bundle.getBoolean("isSite", false)) {
                    // Info-window clicks are wired only for isSite launches, so event markers do
                    // not open a detail screen.
                    map.setOnInfoWindowClickListener(this);
                }
            }
            // Centres on the chosen site before the markers are added.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    siteList.get(sitePosition).getsCoordinate().getLatitude(),
                    siteList.get(sitePosition).getsCoordinate().getLongitude()), MAP_ZOOM));

            for (Site element : siteList) {

                Bitmap iconBitmap = checkBitmapIcon(element.getType());

                map.addMarker(new MarkerOptions()
                        .position(new LatLng(element.getsCoordinate().getLatitude(),
                                element.getsCoordinate().getLongitude()))
                        .snippet(element.getSummary())
                        .title(element.getName())
                        .flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)));
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Sites are matched by name, so when two sites share a title the first in the list is
        // opened.
        for (Site element : siteList) {

            if (element.getName().equals(marker.getTitle())) {

                Intent intent = new Intent(this, SiteDetailActivity.class);
                intent.putExtra("id", element.getId());
                intent.putExtra("name", element.getName());
                intent.putExtra("siteLatitude", element.getsCoordinate().getLatitude());
                intent.putExtra("siteLongitude", element.getsCoordinate().getLongitude());
                // No distance extra is sent, so SiteDetailActivity gets its default of -1 and
                // leaves the distance blank.
                intent.putExtra("type", element.getType().toString());
                startActivity(intent);

                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        // The superclass is still called after finish() because the switch does not return early.
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {

        // Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap, which
        // BitmapDescriptorFactory can turn into a marker icon.
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        return bitmap;
    }

    private static Bitmap getBitmap(BitmapDrawable bitmapDrawable) {

        Bitmap bitmap = Bitmap.createBitmap(bitmapDrawable.getIntrinsicWidth(),
                bitmapDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmapDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        bitmapDrawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the index of the first site with the given id, or 0 if none matches; for ids a, b
     * and c, the id c gives 2.
     */
    private int checkSitePosition(String siteId) {

        int position = 0;

        for (Site element : siteList) {

            if (element.getId().equals(siteId)) {

                position = siteList.indexOf(element);
                break;
            }
        }
        return position;
    }

    private boolean checkSiteType(SiteType type) {

        // A preference set that was never stored reads as null, and every type is then rejected.
        Set<String> set = preferences.getStringSet("prf_site_type", null);
        return set != null && set.contains(type.toString());
    }

    private SiteType checkEventType(String event) {

        SiteType siteType = null;
        switch (event) {

            case "CULTURE":
                siteType = SiteType.CULTURE;
                break;
            case "NATURE":
                siteType = SiteType.NATURE;
                break;
            case "ENTERTAINMENT":
                siteType = SiteType.ENTERTAINMENT;
                break;
            case "GASTRONOMY":
                siteType = SiteType.GASTRONOMY;
                break;
        }
        return siteType;
    }

    /**
     * From Lollipop the type's vector icon is rendered, and earlier its bitmap resource is used;
     * each cast assumes the resource is of that drawable kind.
     */
    private Bitmap checkBitmapIcon(SiteType siteType) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?

                VirtualTourActivity.getBitmap((VectorDrawable) ContextCompat.getDrawable(VirtualTourActivity.this,
                        siteType.getIdIcon())) :

                VirtualTourActivity.getBitmap((BitmapDrawable) ContextCompat.getDrawable(VirtualTourActivity.this,
                        siteType.getIdBitmap()));
    }
}
