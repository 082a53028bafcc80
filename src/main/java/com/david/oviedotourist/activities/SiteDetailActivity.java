/*
 * Shows the detail screen for one site. It reads the site's name, type, id, coordinates and
 * distance from the launching intent's extras, colours the toolbar and status bar by type, then
 * reads the site's record once from the Firebase path siteDetails/<id> and fills in the address,
 * distance, description, source and a horizontal image strip. Floating buttons open the map tour
 * and external navigation, and open street view only when the record has a non-empty panoramic id;
 * scrolling down hides them and scrolling up shows them again. A button backed by MySitesDatabase
 * adds or removes the site from the favourite and visit lists through a dialog, and its activated
 * state shows whether the site is in either list.
 */
package com.david.oviedotourist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.david.oviedotourist.R;
import com.david.oviedotourist.adapters.ImageAdapter;
import com.david.oviedotourist.data.MySitesDatabase;
import com.david.oviedotourist.pojo.GeoCoordinate;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.utilities.MyNotifications;
import com.david.oviedotourist.utilities.MyScrollView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class SiteDetailActivity extends AppCompatActivity {

    /**
     * Resource ids, not text: the label put before the record's source, and the unit appended to
     * the formatted distance.
     */
    private static final int SOURCE = R.string.source;
    private static final int METERS = R.string.meters;
    /**
     * Path prefix of the details node; the site id from the extras is appended, and a missing id
     * gives the path "siteDetails/null" through string concatenation.
     */
    private static final String SITE_DETAILS_CHILD = "siteDetails/";
    /**
     * The button state is checked under these two keys, but the dialog saves under the strings of
     * R.array.list_types. Those strings must equal these keys, favourite first, for the state and
     * the dialog checkboxes to agree.
     */
    private static final String FAVOURITE_LIST = "favourite";
    private static final String TO_VISIT_LIST = "visit";

    private TextView siteAddress, siteDistance, siteDescription, siteSource, loadingText;
    private FloatingActionButton fabToGoogleMaps, fabToStreetView, fabToNavigation;
    private ProgressBar progressBar;
    private GeoCoordinate coordinates;
    private MySitesDatabase database;
    private Button myLists;

    private RecyclerView.LayoutManager layoutManager;
    private ImageAdapter imageAdapter;
    private RecyclerView recyclerView;

    /**
     * Set only inside the Firebase callback; until the record arrives it stays false, so scrolling
     * up does not bring back the street view button.
     */
    private boolean isPanoramic;
    private String siteName, siteId;

    @Override
    protected void onCreate(Bundle saveInstanceState){

        super.onCreate(saveInstanceState);
        setContentView(R.layout.site_detail);
        // Read without a null check, so the activity must be started with extras.
        Bundle bundle = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        RelativeLayout centerBar = findViewById(R.id.center_bar);

        // A missing type gives an empty string, which checkTypeColor sends to its default colour.
        String siteType = bundle.getString("type", "");
        siteName = bundle.getString("name", "");

            // false picks the normal shade for the bars; the status bar below passes true for the
            // dark shade.
            toolbar.setBackgroundColor(checkTypeColor(siteType, false));
            centerBar.setBackgroundColor(checkTypeColor(siteType, false));
            setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(siteName);
        }
        // Window.setStatusBarColor exists only from Lollipop (API 21), so older devices keep the
        // theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final Window window = getWindow();
            window.setStatusBarColor(checkTypeColor(siteType, true));
        }

        progressBar = findViewById(R.id.progressBar);
        loadingText = findViewById(R.id.tv_loading);
        siteAddress = findViewById(R.id.tv_address);
        siteDistance = findViewById(R.id.tv_distance);
        siteDescription = findViewById(R.id.tv_description);
        siteSource = findViewById(R.id.tv_source);

        fabToGoogleMaps = findViewById(R.id.fab_google_maps);
        fabToNavigation = findViewById(R.id.fab_navigation_view);
        fabToStreetView = findViewById(R.id.fab_street_view);
        // Hidden until checkIfPanoramic finds a panoramic id in the fetched record.
        fabToStreetView.setVisibility(View.INVISIBLE);

        siteId = bundle.getString("id");
        // Missing coordinates default to 0,0, which then go into the navigation URI unchanged.
        coordinates = new GeoCoordinate(bundle.getDouble("siteLatitude", 0), bundle.getDouble("siteLongitude", 0));
        // -1 marks an unknown distance; the callback then leaves the distance text unset.
        final double distance = bundle.getDouble("distance", -1);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(SITE_DETAILS_CHILD + siteId);
        // A single-value listener reads the record once and is not told about later changes.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener(){

            @Override
            public void onDataChange(DataSnapshot dataSnapshot){
                // If the node does not exist, the progress bar and loading text stay visible and
                // no images are shown.
                if (dataSnapshot.exists()) {

                    Site site = dataSnapshot.getValue(Site.class);
                    siteAddress.setText(site.getAddress());

                    // With %1.0f a distance of 123.6 becomes "124", followed by a space and the
                    // metres string.
                    if (distance != -1) {
                        //Formateo para establecer máximo 0 decimales
                        siteDistance.setText(String.format(Locale.getDefault(), "%1.0f", distance).concat(
                                " " + getString(METERS)));
                    }

                    // Renders HTML markup in the stored description as styled text.
                    siteDescription.setText(Html.fromHtml(site.getDescription()));
                    siteSource.setText(getString(SOURCE) + " " + site.getSource());

                    // Besides returning the flag, this shows, animates and wires the street view
                    // button; the panoramic field must not be null, since isEmpty is called on it.
                    isPanoramic = checkIfPanoramic(site.getPanoramic());

                    //Ocultar el progressBar
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingText.setVisibility(View.INVISIBLE);

                    //Añadir las imágenes si las hay
                    recyclerView = findViewById(R.id.image_content);
                    // The adapter gets the whole site, and the layout manager below lays the
                    // images out in a horizontal row.
                    imageAdapter = new ImageAdapter(SiteDetailActivity.this, site);
                    recyclerView.setAdapter(imageAdapter);

                    layoutManager = new LinearLayoutManager(SiteDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError){
                // On cancellation only a toast appears; the loading indicators stay on screen.
                MyNotifications.createToastNotification(SiteDetailActivity.this, R.string.server_conexion_cancelled,
                        Toast.LENGTH_SHORT);
            }
        });

        Animation toGoogleMaps = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        // Start offsets of 200, 500 and 800 ms make the map, navigation and street view buttons
        // zoom in one after another.
        toGoogleMaps.setStartOffset(200);
        fabToGoogleMaps.startAnimation(toGoogleMaps);

        fabToGoogleMaps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                fabToGoogleMaps.startAnimation(AnimationUtils.loadAnimation(SiteDetailActivity.this, R.anim.zoom_out));

                // VirtualTourActivity centres on the site with this id, and isSite makes it open
                // this screen again when a marker's info window is tapped.
                Intent intent = new Intent(SiteDetailActivity.this, VirtualTourActivity.class);
                intent.putExtra("id", siteId);
                intent.putExtra("isSite", true);

                startActivity(intent);
            }
        });

        Animation toNavigation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        toNavigation.setStartOffset(500);
        fabToNavigation.startAnimation(toNavigation);

        fabToNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                fabToNavigation.startAnimation(AnimationUtils.loadAnimation(SiteDetailActivity.this, R.anim.zoom_out));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a navigation URI such as "google.navigation:q=10.5,-3.25" from the stored
                // latitude and longitude for an external app to handle.
                intent.setData(Uri.parse("google.navigation:q="+ coordinates.getLatitude() +","+ coordinates.getLongitude()));

                startActivity(intent);
            }
        });

        //Ocultar los botones al bajar y mostrarlos al subir
        MyScrollView scroll = findViewById(R.id.scroll_view);
        scroll.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Both values stay 0 unless the current and previous Y are both positive, so a
                // move from or to the top compares 0 with 0 and shows the buttons.
                int scrollYAnimation = 0, oldScrollYAnimation = 0;

                if(scrollY> 0 && oldScrollY > 0) {
                    scrollYAnimation = scrollY;
                }

                if(scrollY>0 && oldScrollY > 0){
                    oldScrollYAnimation = oldScrollY;
                }

                // For example, old Y 100 and new Y 150 hides the buttons, while old 150 and new
                // 100 shows them.
                if(scrollYAnimation > oldScrollYAnimation){

                    fabToGoogleMaps.hide();
                    fabToNavigation.hide();
                    fabToStreetView.hide();

                }else{
                    fabToGoogleMaps.show();
                    fabToNavigation.show();
                    // The street view button comes back only for sites with a panoramic id,
                    // matching checkIfPanoramic.
                    if(isPanoramic) {
                        fabToStreetView.show();
                    }
                }
                Log.d("SCROLL", " Y: " + scrollYAnimation +" Previous Y: " + oldScrollYAnimation);
            }
        });

        //Establecer los botones de las listas
        database = new MySitesDatabase(this);

        myLists = findViewById(R.id.bt_add_site);
        // The button is activated when the site is stored in either list.
        myLists.setActivated(database.searchSite(siteId, FAVOURITE_LIST)
                || database.searchSite(siteId, TO_VISIT_LIST));

        myLists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] reference = getResources().getStringArray(R.array.list_types);
                // Rebuilt from the database on each click, so the dialog's checkboxes match what
                // is stored; index 0 is favourite and index 1 is visit, matching the order of
                // list_types.
                boolean[] checked = {database.searchSite(siteId, FAVOURITE_LIST),
                        database.searchSite(siteId, TO_VISIT_LIST)
                };

                addSiteToList(siteId, reference, checked);
            }
        });
    }

    /**
     * Each checkbox tap saves or deletes at once, so dismissing the dialog does not undo anything.
     * The lists button state is recomputed only in the OK handler.
     */
    private void addSiteToList(final String siteId, final String[] referenceLists, final boolean[] checkedStates) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add) + " " + siteName + " " + getString(R.string.to));

        builder.setMultiChoiceItems(referenceLists, checkedStates,
                new DialogInterface.OnMultiChoiceClickListener() {

                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {

                        // The list name comes from the tapped row's entry in referenceLists, so
                        // the row index picks the list.
                        if (isChecked) {
                            database.saveSite(SiteDetailActivity.this, siteId, referenceLists[indexSelected]);
                        } else {
                            database.deleteSite(SiteDetailActivity.this, siteId, referenceLists[indexSelected]);
                        }
                    }
                });

        // Set the action buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                //Se cambia el estado del botón según si se marca alguna lista ó no.
                myLists.setActivated(database.searchSite(siteId, FAVOURITE_LIST)
                        || database.searchSite(siteId, TO_VISIT_LIST));
            }
        });

        builder.show();
    }

    /**
     * Returns whether the id is non-empty. In that case it also reveals the street view button
     * with an 800 ms zoom-in and makes it open StreetViewActivity with that panorama id and the
     * site name.
     */
    private boolean checkIfPanoramic(final String panoramic) {

        if(!panoramic.isEmpty()) {

            //Start the animation
            Animation toStreetView = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            toStreetView.setStartOffset(800);
            fabToStreetView.startAnimation(toStreetView);
            fabToStreetView.setVisibility(View.VISIBLE);

            fabToStreetView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    fabToStreetView.startAnimation(AnimationUtils.loadAnimation(SiteDetailActivity.this, R.anim.zoom_out));

                    Intent intent = new Intent(SiteDetailActivity.this, StreetViewActivity.class);
                    intent.putExtra("panoId", panoramic);
                    intent.putExtra("name", siteName);

                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        getMenuInflater().inflate(R.menu.secondary_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Share and the up arrow are consumed here by returning true; other items go to the
        // superclass.
        switch (item.getItemId()){

            case R.id.menu_share:
                sharePlace(siteName);
                break;
            case android.R.id.home:
                // The up arrow finishes this activity and returns to whichever screen launched it.
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void sharePlace(String placeName) {

        //Se crea el Intent para compartir el nombre del lugar
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the site_text string, a space and the site name; the chooser lets the
        // user pick the receiving app.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.site_text) + " " + placeName);
        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
    }

    /**
     * Returns the colour for a site type: status true gives the dark variant for the status bar,
     * false the normal one. For example, NATURE with false gives R.color.nature, and any unknown
     * type gives colorPrimaryDark whatever the flag.
     */
    private int checkTypeColor(String type, boolean status) {

        int value;
        switch (type) {
            case "CULTURE":
                value = status? ContextCompat.getColor(this, R.color.cultureDark) :
                        ContextCompat.getColor(this, R.color.culture);
                break;
            case "NATURE":
                value = status? ContextCompat.getColor(this, R.color.natureDark) :
                        ContextCompat.getColor(this, R.color.nature);
                break;
            case "ENTERTAINMENT":
                value = status? ContextCompat.getColor(this, R.color.entertainmentDark) :
                        ContextCompat.getColor(this, R.color.entertainment);
                break;
            case "GASTRONOMY":
                value = status? ContextCompat.getColor(this, R.color.gastronomyDark) :
                        ContextCompat.getColor(this, R.color.gastronomy);
                break;
            default:
                value = ContextCompat.getColor(this, R.color.colorPrimaryDark);
                break;
        }
        return value;
    }
}
