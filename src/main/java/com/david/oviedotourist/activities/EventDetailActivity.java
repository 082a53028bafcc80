/*
 * Shows one event. The launching intent supplies the id, name, date, time, type and image URL, and
 * the type picks the toolbar and status bar colours and the icon. The rest of the content is read
 * once from the Firebase node eventsDetails/<id>, mapped to a Site, shown in the views, and its
 * coordinates are kept in a field. That field is the only state shared between the database
 * callback and the map button: a click does nothing until the read has filled it, and then opens
 * VirtualTourActivity. A scroll listener hides the button while the content scrolls down and shows
 * it otherwise, and the options menu offers back navigation and sharing the event name as plain
 * text.
 */
package com.david.oviedotourist.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.david.oviedotourist.R;
import com.david.oviedotourist.pojo.GeoCoordinate;
import com.david.oviedotourist.pojo.Site;
import com.david.oviedotourist.utilities.MyNotifications;
import com.david.oviedotourist.utilities.MyScrollView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows information of the event
 */
public class EventDetailActivity extends AppCompatActivity {


    /**
     * Database paths
     */
    private static final String EVENT_DETAILS_CHILD = "eventsDetails/";

    /**
     * Containers values received
     */
    private GeoCoordinate coordinates;
    /**
     * These hold the intent extras; image is handed to Glide as the load source, and type is
     * matched against CULTURE, NATURE, ENTERTAINMENT and GASTRONOMY in the helpers below.
     */
    private String id, name, date, time, type, image;

    /**
     * Containers of views
     */
    private FloatingActionButton fabToGoogleMaps;
    private ImageView eventImage, eventIcon;
    private TextView eventName, eventAddress, eventDescription, eventDate;
    private TextView eventTime, eventInfo;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.event_detail);

        //Receives data from other intent
        Bundle bundle = getIntent().getExtras();
        // Each extra falls back to an empty string, so type is never null; that matters because
        // switching on a null String in checkTypeColor or checkTypeIcon would throw a
        // NullPointerException.
        id = bundle.getString("id", "");
        name = bundle.getString("name", "");
        date = bundle.getString("date", "");
        time = bundle.getString("time", "");
        image = bundle.getString("image", "");
        type = bundle.getString("type", "");

        //Toolbar initiation
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar takes the lighter type colour (isStatusBar false), while the status bar
        // below takes the darker variant.
        toolbar.setBackgroundColor(checkTypeColor(type, false));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //Enables back button
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(name);
        }

        //Changes status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version
            // check; older devices keep the theme's status bar colour.
            window.setStatusBarColor(checkTypeColor(type, true));
        }

        //Initialize variables
        final LinearLayout loadingLayout = findViewById(R.id.ly_loading);
        eventImage = findViewById(R.id.event_image);
        eventIcon = findViewById(R.id.event_icon);
        eventName = findViewById(R.id.event_name);
        eventAddress = findViewById(R.id.event_address);
        eventDescription = findViewById(R.id.event_description);
        eventDate = findViewById(R.id.event_date);
        eventTime = findViewById(R.id.event_time);
        eventInfo = findViewById(R.id.event_info);
        fabToGoogleMaps = findViewById(R.id.fab_google_maps);


        //Get site information
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().
                child(EVENT_DETAILS_CHILD + id);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is missing nothing is shown: the loading layout stays visible and
                // coordinates stays null, so the map button remains inert.
                if (dataSnapshot.exists()) {
                    Site site = dataSnapshot.getValue(Site.class);

                    //Show site data
                    loadingLayout.setVisibility(View.INVISIBLE);
                    // The icon comes from the intent's type, not from the database record.
                    eventIcon.setImageDrawable(ContextCompat.getDrawable(EventDetailActivity.this,
                            checkTypeIcon(type)));
                    eventName.setText(name);
                    eventAddress.setText(site.getAddress());
                    // Html.fromHtml renders the stored HTML markup of the description as styled
                    // text.
                    eventDescription.setText(Html.fromHtml(site.getDescription()));
                    eventDate.setText(date);
                    eventTime.setText(time);
                    eventInfo.setText(Html.fromHtml(site.getEvent().getInfo()));
                    // Without LinkMovementMethod, links in the HTML event info would be drawn but
                    // would not respond to taps.
                    eventInfo.setMovementMethod(LinkMovementMethod.getInstance());
                    // Setting this field is what enables the map button; the click listener reads
                    // it later on the UI thread.
                    coordinates = site.getsCoordinate();
                    // The image is loaded from the value passed in the intent, with
                    // DiskCacheStrategy.SOURCE caching the original downloaded data on disk.
                    Glide.with(EventDetailActivity.this).load(image).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .fitCenter().centerCrop().into(eventImage);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only a short toast appears; the loading layout stays and
                // coordinates stays null.
                MyNotifications.createToastNotification(EventDetailActivity.this,
                        R.string.server_conexion_cancelled, Toast.LENGTH_SHORT);
            }
        });

        //Initializes the google maps button with listener
        Animation toGoogleMaps = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        // Delays the zoom-in of the button by 200 ms after the animation starts.
        toGoogleMaps.setStartOffset(200);
        fabToGoogleMaps.startAnimation(toGoogleMaps);
        fabToGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the event's node is read there is no place to show.
                if (coordinates == null) {
                    return;
                }
                //Button animation
                fabToGoogleMaps.startAnimation(AnimationUtils.loadAnimation(EventDetailActivity.this,
                        R.anim.zoom_out));

                //Sends coordinates of the place
                Intent intent = new Intent(EventDetailActivity.this, VirtualTourActivity.class);
                // Passes the flag, the id, name and type from the intent, plus the coordinates
                // read from the database under event-specific latitude and longitude keys.
                intent.putExtra("isEvent", true);
                intent.putExtra("id", id);
                intent.putExtra("name", name);
                intent.putExtra("eventLatitude", coordinates.getLatitude());
                intent.putExtra("eventLongitude", coordinates.getLongitude());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        //Animation of fab disappears while scrolling
        MyScrollView scroll = findViewById(R.id.scroll_view);
        scroll.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
                // Both values reset on every call, so the decision uses only this call's offsets.
                // Scrolling from oldY 100 to newY 150 gives 150 > 100 and hides the button; going
                // back from 150 to 120 shows it.
                int lastY = 0;
                int previousY = 0;

                // At the top edge either offset is 0, so both locals stay 0 and the button is
                // shown.
                if (newY > 0 && oldY > 0) {
                    lastY = newY;
                    previousY = oldY;
                }

                if (lastY > previousY) {
                    fabToGoogleMaps.hide();
                } else {
                    fabToGoogleMaps.show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible; its items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.secondary_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; any other id falls through to the superclass handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                //Finishes the current activity
                finish();
                break;

            case R.id.menu_share:
                shareEvent(name); //Calls share event
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Assigns a color to toolbar depending on the type of event
     * @param type of the event
     * @param isStatusBar true only when selected status bar color
     * @return a color integer
     */
    private int checkTypeColor(String type, boolean isStatusBar) {
        // Every branch assigns color, so it is definitely assigned before the return.
        int color;

        switch (type) {
            case "CULTURE":
                color = isStatusBar ? ContextCompat.getColor(EventDetailActivity.this, R.color.cultureDark) :
                        ContextCompat.getColor(EventDetailActivity.this, R.color.culture);
                break;

            case "NATURE":
                color = isStatusBar ? ContextCompat.getColor(EventDetailActivity.this, R.color.natureDark) :
                        ContextCompat.getColor(EventDetailActivity.this, R.color.nature);
                break;

            case "ENTERTAINMENT":
                color = isStatusBar ? ContextCompat.getColor(EventDetailActivity.this, R.color.entertainmentDark)
                        : ContextCompat.getColor(EventDetailActivity.this, R.color.entertainment);
                break;

            case "GASTRONOMY":
                color = isStatusBar ? ContextCompat.getColor(EventDetailActivity.this, R.color.gastronomyDark)
                        : ContextCompat.getColor(EventDetailActivity.this, R.color.gastronomy);
                break;

            // Unknown or empty types use colorPrimaryDark for both the toolbar and the status bar,
            // whatever isStatusBar is.
            default:
                color = ContextCompat.getColor(EventDetailActivity.this, R.color.colorPrimaryDark);
                break;
        }

        return color;
    }

    /**
     * Assigns an icon depending the type of the event
     * @param type of the event
     * @return an integer resource of the icon
     */
    private int checkTypeIcon(String type) {
        // Stays -1 when type matches none of the four names, since the default branch leaves it
        // unchanged.
        int icon = -1;

        switch (type) {
            case "CULTURE":
                icon = R.drawable.ic_culture;
                break;

            case "NATURE":
                icon = R.drawable.ic_nature;
                break;

            case "ENTERTAINMENT":
                icon = R.drawable.ic_entertainment;
                break;

            case "GASTRONOMY":
                icon = R.drawable.ic_gastronomy;
                break;

            default:
                break;
        }

        return icon;
    }

    /**
     * Launches native android share menu to share the event
     * @param eventName String containing the name of the event selected
     */
    private void shareEvent(String eventName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the localized event_text string, a space and the name; for the name
        // Concert it ends in " Concert". createChooser shows the system picker titled with
        // send_to.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.event_text) + " " + eventName);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_to)));
    }
}
