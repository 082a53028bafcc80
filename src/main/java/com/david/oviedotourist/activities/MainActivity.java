/*
 * Shows upcoming events from the Firebase "events/" node in a date-ordered list and serves as the
 * hub of a navigation drawer that opens the app's other screens. onCreate wires the views and
 * registers one persistent value listener. Every delivery to that listener rebuilds the shared
 * eventList, keeping only future events whose type the user enabled in preferences, and hands the
 * list to the EventAdapter. onRestart repeats the connectivity check and replays the same listener
 * as a one-off read, and onDestroy detaches it. The live tour is opened only once the fine
 * location permission is held, and a grant is answered in onRequestPermissionsResult.
 */
package com.david.oviedotourist.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.david.oviedotourist.R;
import com.david.oviedotourist.adapters.EventAdapter;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.pojo.SiteType;
import com.david.oviedotourist.utilities.MyNotifications;
import com.david.oviedotourist.utilities.MyPermissions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code sent with the location permission request in showLiveTour;
     * onRequestPermissionsResult ignores answers that carry any other code.
     */
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 1234;

    /**
     * Child path under the database root that holds the events; each child is read as a Site whose
     * event date is compared with System.currentTimeMillis, so dates are kept in epoch
     * milliseconds.
     */
    private static final String EVENTS_CHILD = "events/";
    /**
     * The connection prompt opens the system settings screen.
     */
    private static final String INTERNET_ACTIVATION = Settings.ACTION_SETTINGS;

    /**
     * Values sent to MySitesActivity as the "fieldName" extra, which that activity passes to
     * MySitesDatabase to pick which stored list of site ids to show.
     */
    private static final String FAVOURITE_LIST = "favourite";
    private static final String TO_VISIT_LIST = "visit";

    private DrawerLayout drawer;

    private ProgressBar progressBar;
    private TextView loadingText;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private EventAdapter eventAdapter;
    /**
     * Shared by the listener, the adapter and the click handler: the adapter was built on this
     * list and click positions index into it, so it must stay in the same order as the rows shown.
     */
    private List<Site> eventList;
    private SharedPreferences preferences;

    private DatabaseReference databaseReference;
    /**
     * Kept so that the same listener can be detached in onDestroy and replayed as a single read by
     * checkNewEventsFromNetwork.
     */
    private ValueEventListener eventListener;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setTitle(getString(R.string.schedule));
        }

        // A missing connection does not stop setup; the database listener below is still
        // registered and fills the list when data arrives.
        checkInternetConnection();

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.tv_loading);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        eventList = new ArrayList<>();

        databaseReference = FirebaseDatabase.getInstance().getReference().child(EVENTS_CHILD);

        recyclerView = findViewById(R.id.image_content);
        eventAdapter = new EventAdapter(this, eventList);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(eventAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // addValueEventListener returns the listener it was given, so eventListener is this
        // anonymous instance; it fires once with the current data and again on each change until
        // it is removed.
        eventListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Every delivery rebuilds the list, so one that repeats events does not add them
                // twice; the adapter is emptied with it, so an empty result leaves no stale rows.
                eventList.clear();
                eventAdapter.swap(eventList);
                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> references = dataSnapshot.getChildren().iterator();
                    while (references.hasNext()) {
                        DataSnapshot nextDataReference = references.next();
                        Site site = nextDataReference.getValue(Site.class);
                        // Keeps only events still in the future whose type the user enabled; an
                        // event dated an hour ago is dropped even if its type is selected.
                        if (site.getEvent().getDate() > System.currentTimeMillis()
                                && checkSiteType(site.getType())) {
                            eventList.add(site);
                        }

                        // The sort runs after each child is examined, so by the end of the loop
                        // the list is in ascending order by event date, with the earliest event
                        // first.
                        Collections.sort(eventList, new Comparator<Site>() {
                            @Override
                            public int compare(Site s1, Site s2) {
                                Long s1Date = s1.getEvent().getDate();
                                Long s2Date = s2.getEvent().getDate();
                                return s1Date.compareTo(s2Date);
                            }
                        });
                    }
                }
                // The loading indicators are hidden whether or not any event passed the filter.
                progressBar.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);

                // The click listener is attached only when there are rows to tap; an empty result
                // shows a toast instead, and the list stays empty.
                if (eventList.size() > 0) {
                    onClickListener();
                    eventAdapter.swap(eventList);
                } else {
                    MyNotifications.createToastNotification(MainActivity.this, R.string.no_event
                            , Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyNotifications.createToastNotification(MainActivity.this
                        , R.string.server_conexion_cancelled, Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen repeats the connection prompt and reloads the events, so the
        // type filter is applied again with the current preferences.
        checkInternetConnection();
        checkNewEventsFromNetwork();
    }

    @Override
    protected void onDestroy() {
        // Detaches the persistent listener registered in onCreate, so that no more deliveries
        // reach this activity's views.
        databaseReference.removeEventListener(eventListener);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE) {
            // Only an answer with exactly one result is handled; an empty result array, which a
            // cancelled request yields, does nothing.
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, LiveTourActivity.class));
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.gps_permission_denied)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }
    }

    /**
     * Asks the user to enable a connection when no network is connected
     */
    private void checkInternetConnection() {
        NetworkInfo[] networkInfos;
        boolean isConnected = false;

        // Check if the device has internet connection
        ConnectivityManager networkManager = (ConnectivityManager) getSystemService
                (Context.CONNECTIVITY_SERVICE);

        // getAllNetworkInfo lists every network the device knows about; a single network in the
        // CONNECTED state is enough to skip the prompt.
        networkInfos = networkManager.getAllNetworkInfo();

        for (NetworkInfo n : networkInfos) {
            if (n.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
                break;
            }
        }

        if (!isConnected) {
            MyPermissions.requestServiceActivation(this, R.string.error_title,
                    R.string.internet_disconnected, INTERNET_ACTIVATION);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each item opens its screen or dialog, and unknown ids fall through; the drawer is closed
        // in every case.
        switch (item.getItemId()) {
            case R.id.user_signing:
                showSigningMessage();
                break;
            case R.id.live_tour:
                showLiveTour();
                break;
            case R.id.virtual_tour:
                showVirtualTour();
                break;
            case R.id.my_sites:
                showMySites();
                break;
            case R.id.sites_to_visit:
                showSitesToVisit();
                break;
            case R.id.menu_preferences:
                showPreferences();
                break;
            case R.id.menu_about:
                showAbout();
                break;
            default:
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the chosen item as selected in the drawer.
        return true;
    }

    //Submenu methods
    private void showSigningMessage() {
        MyNotifications.createToastNotification(this, R.string.signing_message, Toast.LENGTH_LONG);
    }

    private void showPreferences() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void showMySites() {
        Intent intent = new Intent(this, MySitesActivity.class);
        // MySitesActivity reads "fieldName" to choose which stored list to show and uses
        // "listName" as its toolbar title.
        intent.putExtra("fieldName", FAVOURITE_LIST);
        intent.putExtra("listName", getResources().getString(R.string.menu_my_sites));
        startActivity(intent);
    }

    private void showSitesToVisit() {
        Intent intent = new Intent(this, MySitesActivity.class);
        intent.putExtra("fieldName", TO_VISIT_LIST);
        intent.putExtra("listName", getResources().getString(R.string.menu_sites_to_visit));
        startActivity(intent);
    }

    private void showAbout() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_about)
                .setMessage(R.string.about_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showLiveTour() {
        // If the permission is already held, the tour opens at once; otherwise the request is
        // raised with ACCESS_FINE_LOCATION_REQUEST_CODE, and onRequestPermissionsResult opens the
        // tour if the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, LiveTourActivity.class));
        } else {
            MyPermissions.requestPermissionsFromActivity(this
                    , new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    , new int[]{R.string.gps_permission_request}
                    , new int[]{ACCESS_FINE_LOCATION_REQUEST_CODE});
        }
    }

    private void showVirtualTour() {
        Intent intent = new Intent(this, VirtualTourActivity.class);
        intent.putExtra("isSite", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button shows the menu icon set in onCreate, so tapping it opens the drawer
            // instead of navigating up.
            case android.R.id.home:
                drawer.openDrawer(GravityCompat.START);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start detail activity when user click on an event
     */
    private void onClickListener() {
        eventAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position of the tapped row maps straight into eventList, because the
                // adapter shows that same list in the same order.
                int position = recyclerView.getChildAdapterPosition(v);
                Site site = eventList.get(position);
                Intent intent = new Intent(MainActivity.this,
                        EventDetailActivity.class);

                // The event details travel as extras to EventDetailActivity, with the site type
                // sent as its string form.
                intent.putExtra("id", site.getId());
                intent.putExtra("name", site.getName());
                intent.putExtra("type", site.getType().toString());
                intent.putExtra("image", site.getImage());
                intent.putExtra("date", site.getEvent().getDuration());
                intent.putExtra("time", site.getEvent().getTime());

                startActivity(intent);
            }
        });
    }

    // Check the user preferences for site type
    private boolean checkSiteType(SiteType type) {
        // If no "prf_site_type" set has been saved, or the site has no type, the check fails, so
        // no event passes the filter until the user selects at least one type.
        Set<String> userSelectedTypes = preferences
                .getStringSet("prf_site_type", null);

        return userSelectedTypes != null && type != null
                && userSelectedTypes.contains(type.toString());
    }

    private void checkNewEventsFromNetwork() {
        // Shows the loading indicators and empties the list before the read, so stale rows
        // disappear while the data is fetched again.
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        eventList.clear();
        eventAdapter.swap(eventList);
        // Reuses the persistent listener for a one-off read; its onDataChange clears the list and
        // rebuilds it, so every delivery ends with the same content.
        databaseReference.addListenerForSingleValueEvent(eventListener);

    }
}
