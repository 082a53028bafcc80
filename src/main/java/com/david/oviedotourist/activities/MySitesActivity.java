/*
 * Lists the sites saved in one of the user's local lists, chosen by the "fieldName" extra and
 * titled with the "listName" extra. The wanted ids come from MySitesDatabase, and a single read of
 * the Firebase "sites/" node then keeps each site whose id is among them. The adapter and
 * RecyclerView are built, and the click listener attached, only after that read returns. An empty
 * result shows a toast and closes the screen, and picking a site opens SiteDetailActivity and also
 * closes this one.
 */
package com.david.oviedotourist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import com.david.oviedotourist.adapters.SiteAdapter;
import com.david.oviedotourist.data.MySitesDatabase;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.utilities.MyNotifications;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the sites stored in one of the user's lists
 */
public class MySitesActivity extends AppCompatActivity {

    private static final String SITES_CHILD = "sites/";

    /**
     * Key of the stored list to show and its display name, both read from the intent that launched
     * this activity.
     */
    private String myList;
    private String myName;

    /**
     * Ids loaded from the local database; mySitesList collects the matching Site objects in the
     * order the server returns its children.
     */
    private List<String> mySitesId;
    private List<Site> mySitesList;

    private TextView loadingText;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private SiteAdapter siteAdapter;

    private MySitesDatabase myDatabase;

    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.my_sites);

        // Both extras are expected here, as MainActivity's showMySites and showSitesToVisit supply
        // them.
        Bundle bundle = getIntent().getExtras();
        myList = bundle.getString("fieldName");
        myName = bundle.getString("listName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(myName);
        }

        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.tv_loading);

        myDatabase = new MySitesDatabase(this);

        // The id list is read once here, so changes made to the stored list while this screen is
        // open are not shown.
        mySitesId = myDatabase.mySiteList(myList);
        mySitesList = new ArrayList<>();

        databaseReference = FirebaseDatabase.getInstance().getReference().child(SITES_CHILD);

        // A single read rather than a persistent listener: the list is built once per visit, and
        // nothing needs to be detached on exit.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Iterator<DataSnapshot> references = dataSnapshot.getChildren().iterator();
                    while (references.hasNext()) {
                        DataSnapshot nextDataReference = references.next();
                        Site site = nextDataReference.getValue(Site.class);

                        // Matching uses List.contains, so each server child is added at most once,
                        // even if its id appears twice in the stored list.
                        if (mySitesId.contains(site.getId())) {
                            mySitesList.add(site);
                        }
                    }
                }

                // The views and the adapter are created only after data arrives, so siteAdapter
                // and recyclerView stay null until this branch runs; the click listener is
                // attached here for that reason.
                if (mySitesList.size() > 0) {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingText.setVisibility(View.INVISIBLE);

                    recyclerView = findViewById(R.id.image_content);
                    siteAdapter = new SiteAdapter(MySitesActivity.this, mySitesList
                            , R.layout.site_element, true, false, true);
                    layoutManager = new LinearLayoutManager(MySitesActivity.this
                            , LinearLayoutManager.VERTICAL, false);

                    recyclerView.setAdapter(siteAdapter);
                    recyclerView.setLayoutManager(layoutManager);
                    onClickListener();
                } else {
                    // The message names the list: the no_site_in_my_sites text, then a space, then
                    // the list's title.
                    MyNotifications.createToastNotification(MySitesActivity.this, getResources()
                            .getString(R.string.no_site_in_my_sites) + " " + myName
                            , Toast.LENGTH_LONG);

                    // Closes the screen, since there is nothing to show.
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyNotifications.createToastNotification(MySitesActivity.this
                        , R.string.server_conexion_cancelled, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Start site detail activity when user click on one of the site list
     */
    private void onClickListener() {
        siteAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position indexes mySitesList directly, because it is the same list the
                // adapter was given.
                int position = recyclerView.getChildAdapterPosition(v);
                Site site = mySitesList.get(position);
                Intent intent = new Intent(MySitesActivity.this,
                        SiteDetailActivity.class);

                intent.putExtra("id", site.getId());
                intent.putExtra("name", site.getName());
                intent.putExtra("siteLatitude", site.getsCoordinate().getLatitude());
                intent.putExtra("siteLongitude", site.getsCoordinate().getLongitude());
                intent.putExtra("type", site.getType().toString());

                startActivity(intent);
                // finish removes this list from the back stack, so leaving the detail screen skips
                // past it, and the list is rebuilt the next time it is opened.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply closes this screen and returns to the one that opened it.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
