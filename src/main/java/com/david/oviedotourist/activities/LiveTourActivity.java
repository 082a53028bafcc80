package com.david.oviedotourist.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.david.oviedotourist.R;
import com.david.oviedotourist.adapters.SiteAdapter;
import com.david.oviedotourist.pojo.GeoCoordinate;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.services.LocationService;
import com.david.oviedotourist.utilities.MyNotifications;
import com.david.oviedotourist.utilities.MyPermissions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Shows a list of closest places
 */
public class LiveTourActivity extends AppCompatActivity {

    /**
     * Database path
     */
    private static final String SITES_CHILD = "sites/";

    /**
     * Reference to Firebase database
     */
    private DatabaseReference databaseReference;

    /**
     * Containers for user position and list of closest places
     */
    private static GeoCoordinate myPosition;
    /**
     * Static, so the lists are shared by every instance; onCreate replaces them with new empty
     * lists.
     */
    private static List<Site> siteList, closestSites;

    /**
     * Containers of views
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SiteAdapter siteAdapter;
    private TextView loadingText;
    private ProgressBar progressBar;

    /**
     * Variable controlling the maximun distance allowed to search closest places
     */
    private double maximunDistance;

    /**
     * Variable controlling if the data received form database is empty or not
     */
    private boolean isDatabaseLoaded;

    /**
     * Receiver
     */
    private BroadcastReceiver receiver;

    /**
     * Container of preferences stored
     */
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.live_tour);

        //Enables back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Get the preferences from disk
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once per onCreate. It defaults to 50 when the seekbar was never saved, and is
        // compared directly with GeoCoordinate.distance results.
        maximunDistance = preferences.getInt("prf_seekbar", 50);
        // Location updates are ignored until at least one site has been loaded.
        isDatabaseLoaded = false;

        //Initializes variables
        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.tv_loading);
        siteList = new ArrayList<>();
        closestSites = new ArrayList<>();

        //Configuration of recycler view
        recyclerView = findViewById(R.id.image_content);
        // The adapter is given closestSites, which each result of checkClosestSites replaces.
        siteAdapter = new SiteAdapter(LiveTourActivity.this, closestSites,
                R.layout.image_element, false, true, false);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager
                (2, LinearLayoutManager.VERTICAL);
        // Lets the staggered grid move items between the two columns to close gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        layoutManager = staggeredGridLayoutManager;
        recyclerView.setAdapter(siteAdapter);
        recyclerView.setLayoutManager(layoutManager);

        //Starts the location service
        startService(new Intent(this, LocationService.class));

        //Receptions user position from the location service and checks if provider is enabled
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();

                // The action strings must match the filters registered in onStart.
                switch (intent.getAction()) {

                    case LocationService.NEW_LOCATION_AVAILABLE:
                        double latitudeServices = bundle.getDouble("myLatitude");
                        double longitudeServices = bundle.getDouble("myLongitude");
                        GeoCoordinate newPosition = new GeoCoordinate(latitudeServices, longitudeServices);
                        // Updates that arrive before the sites are loaded are dropped, and the
                        // position is not stored.
                        if (newPosition != myPosition && isDatabaseLoaded) {
                            myPosition = newPosition;
                            //Updates the list of cosest places
                            UpdateClosestSites updateClosestSites = new UpdateClosestSites();
                            // Every accepted location update starts a new filtering task.
                            updateClosestSites.execute();
                        }
                        break;

                    case LocationService.PROVIDER_AVAILABLE:
                        boolean providerEnabled = bundle.getBoolean("provider");
                        if (!providerEnabled) {
                            // Prompts the user to open the system location settings.
                            MyPermissions.requestServiceActivation(LiveTourActivity.this,
                                    R.string.error_title, R.string.provider_disable, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        }
                        break;

                    default:
                        break;
                }

            }
        };

        //Gets all master data from firebase database
        databaseReference = FirebaseDatabase.getInstance().getReference().child(SITES_CHILD);
        // Reads the whole sites node once; later database changes are not seen.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> references = dataSnapshot.getChildren().iterator();
                    while (references.hasNext()) {
                        DataSnapshot nextDataReference = references.next();
                        Site site = nextDataReference.getValue(Site.class);
                        siteList.add(site);
                    }
                    // An absent or empty node leaves this false, so no location update is ever
                    // processed.
                    isDatabaseLoaded = !siteList.isEmpty();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyNotifications.createToastNotification(LiveTourActivity.this,
                        R.string.server_conexion_cancelled, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Registers the broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(LocationService.NEW_LOCATION_AVAILABLE));
        // The same receiver is registered for both actions; the single unregisterReceiver in
        // onStop removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(LocationService.PROVIDER_AVAILABLE));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        //When activity is restart, reactivates he location service
        startService(new Intent(this, LocationService.class));
    }

    @Override
    protected void onStop() {

        //Stops the broadcast and service
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The service runs only while the activity is visible.
        stopService(new Intent(this, LocationService.class));

        // Cleanup happens before the superclass call.
        super.onStop();
    }

    /**
     * Fill a list of closest places
     * @param myPosition of the user
     * @param placesList to check if is close or not
     * @return a new list, for the UI thread to put in place of closestSites
     */
    private List<Site> checkClosestSites(GeoCoordinate myPosition, List<Site> placesList) {
        //Gets the user preferred sites types
        Set<String> userSelectedTypes =  preferences.getStringSet("prf_site_type", null);
        // The list is built anew on every run, off the UI thread, so closestSites (which the UI
        // thread reads) is never changed while it is shown.
        List<Site> nearSites = new ArrayList<>();
        // With no position yet, the result stays empty.
        if (myPosition != null) {
            for (Site site: placesList) {
                // A site must be within the distance limit and of a type the user selected. A null
                // type set (never saved) excludes every site.
                if (site.getsCoordinate().distance(myPosition) <= maximunDistance && userSelectedTypes != null
                        && userSelectedTypes.contains(site.getType().toString())) {
                    nearSites.add(site);
                }
            }
        }
        return nearSites;
    }

    /**
     * Display the list of places on a RecyclerView and initiates listener
     */
    private void loadClosestSites() {
        // Swaps in the list that the last filtering run put in closestSites.
        siteAdapter.swap(closestSites);
        // The click listener is replaced on every refresh.
        siteAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter position indexes closestSites, which must stay in the same order as
                // the adapter's data.
                int position = recyclerView.getChildAdapterPosition(view);
                Site site = closestSites.get(position);
                Intent intent = new Intent(LiveTourActivity.this, SiteDetailActivity.class);
                intent.putExtra("id", site.getId());
                intent.putExtra("name", site.getName());
                intent.putExtra("siteLatitude", site.getsCoordinate().getLatitude());
                intent.putExtra("siteLongitude", site.getsCoordinate().getLongitude());
                // Distance from the user to the site, in the same unit as maximunDistance.
                intent.putExtra("distance", myPosition.distance(site.getsCoordinate()));
                intent.putExtra("type", site.getType().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                //Finishes the current activity
                finish();
                break;

            default:
                break;
        }
        // The superclass is called for Home as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A non-static inner class, so it holds a reference to the activity and its views.
     */
    class UpdateClosestSites extends AsyncTask<Void, Void, List<Site>> {

        //Initialize progress bar
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }

        //Updates the closest sites from the user
        @Override
        protected List<Site> doInBackground(Void... voids) {
            // Filtering runs off the UI thread; views and closestSites are only touched in
            // onPreExecute and onPostExecute.
            return checkClosestSites(myPosition, siteList);
        }

        //Hides progress bar and loads the new list of places
        @Override
        protected void onPostExecute(List<Site> nearSites) {
            closestSites = nearSites;
            // The progress indicator stays visible while no position is known.
            if (myPosition != null) {
                progressBar.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
            }

            //Load the updated sites
            loadClosestSites();
            // The toast appears only when sites were loaded but none matched the distance and type
            // filters.
            if (closestSites.size() == 0 && isDatabaseLoaded) {
                MyNotifications.createToastNotification(LiveTourActivity.this,
                        R.string.no_closest_place, Toast.LENGTH_SHORT);
            }
        }
    }
}
