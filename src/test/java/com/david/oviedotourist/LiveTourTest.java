/*
 * Robolectric tests of the live tour, from the drawer through the location permission request to
 * LiveTourActivity listing nearby sites of the chosen types and opening one. Each test resets
 * static state with newProcess, makes AsyncTask work run inline, writes a four-site store and
 * chooses CULTURE and NATURE. locate plays the device: it sets the providers and the last GPS fix,
 * then builds LocationService from the intent the activity started, since Robolectric only records
 * started services. The sites lie at known distances from 43.3625, so the range the screen uses
 * can be checked against the rows it shows.
 */
package com.david.oviedotourist;

import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.david.oviedotourist.activities.*;
import com.david.oviedotourist.services.LocationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.*;
import static android.location.LocationManager.*;
import static com.david.oviedotourist.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveTourTest {

    // from the device at 43.3625: Near 22 m, Edge 44 m, Far 89 m, Unchosen 0 m
    private static final String SITES = "{'sites':{"
            + "'s1':{'id':'s1','name':'Near','type':'CULTURE','sCoordinate':{'latitude':43.3627}},"
            + "'s2':{'name':'Edge','type':'NATURE','sCoordinate':{'latitude':43.3629}},"
            + "'s3':{'name':'Far','type':'CULTURE','sCoordinate':{'latitude':43.3633}},"
            + "'s4':{'name':'Unchosen','type':'GASTRONOMY','sCoordinate':{'latitude':43.3625}}}}";

    /**
     * Grants or denies ACCESS_FINE_LOCATION as the permission checks in the app see it.
     */
    private final ShadowApplication permissions = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        newProcess();
        // AsyncTask work runs at once on the calling thread, so only results posted to the main
        // looper still wait for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        store(SITES);
        chooseTypes("CULTURE", "NATURE");
    }

    @Test
    public void drawerAsksForLocationThenListsNearSitesOfChosenTypes() {
        // Denied first, so choosing live tour must ask for the permission instead of opening the
        // tour.
        permissions.denyPermissions(ACCESS_FINE_LOCATION);
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.live_tour));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(1234, asked.requestCode);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());

        // The result is delivered by calling the callback directly, as Android would after the
        // user answers.
        main.onRequestPermissionsResult(1234, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals(context().getString(R.string.gps_permission_denied), dialogMessage());
        // After a denial only the gps_permission_denied dialog shows; no tour is started.
        assertNull(nextStarted(main));

        permissions.grantPermissions(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(1234, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent started = nextStarted(main);
        assertEquals(LiveTourActivity.class.getName(), started.getComponent().getClassName());
        LiveTourActivity tour = start(LiveTourActivity.class, started);
        RecyclerView list = locate(tour, 43.3625);
        // Near at 22 m and Edge at 44 m are listed, Far at 89 m is not, and Unchosen is of an
        // unchosen type, so the default range lies between 44 and 89 m.
        assertEquals(asList("Near", "Edge"), rows(list, R.id.site_name));

        clickRow(list, 0);
        Intent detail = nextStarted(tour);
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", detail.getStringExtra("id"));
        assertEquals("Near", detail.getStringExtra("name"));
        // The distance extra is the metres from the fix to s1, about 22.2 within 0.5.
        assertEquals(22.2, detail.getDoubleExtra("distance", 0), 0.5);
    }

    @Test
    public void settingsDistanceIsReadAndNothingNearShowsToast() {
        // A prf_seekbar value of 10 must exclude even Near at 22 m, so the list is empty and the
        // no_closest_place toast shows.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("prf_seekbar", 10).commit();
        assertEquals(0, locate(open(), 43.3625).getAdapter().getItemCount());
        assertEquals(context().getString(R.string.no_closest_place), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerOffOffersLocationSettings() {
        LiveTourActivity tour = open();
        // Null turns GPS off while the network provider is also off, so the service has no
        // provider to use.
        locate(tour, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.provider_disable), dialogMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK must open the location source settings, where the user can turn location on.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(tour).getAction());
    }

    @Test
    public void tapWhileANewFixIsFilteredOpensTheSiteShown() {
        LiveTourActivity tour = open();
        RecyclerView list = locate(tour, 43.3625);
        Location moved = new Location(GPS_PROVIDER);
        moved.setLatitude(43.3633);
        // The earlier fix has time 0, so this one is 180000 ms newer, more than the two minutes
        // after which LocationServiceTest shows a new fix is taken.
        moved.setTime(180_000);
        Robolectric.buildService(LocationService.class).create().get().onLocationChanged(moved);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the fix is filtered, its result not yet shown
        clickRow(list, 0);
        // The tap uses the row still on screen, s1, not a row from the new result waiting in the
        // queue.
        assertEquals("s1", nextStarted(tour).getStringExtra("id"));

        idle();
        // Measured from 43.3633, Edge is about 44 m and Far 0 m away, while Near moves to about 67
        // m and drops out.
        assertEquals(asList("Edge", "Far"), rows(list, R.id.site_name));
    }

    private LiveTourActivity open() {
        // Granted before start, so the tour opens without asking.
        permissions.grantPermissions(ACCESS_FINE_LOCATION);
        return start(LiveTourActivity.class, new Intent(context(), LiveTourActivity.class));
    }

    // a GPS fix at latitude (location off when null), then the service the activity started
    private RecyclerView locate(LiveTourActivity tour, Double latitude) {
        ShadowLocationManager device = shadowOf(context().getSystemService(LocationManager.class));
        // The network provider is off so only GPS decides what the service reports.
        device.setProviderEnabled(NETWORK_PROVIDER, false);
        device.setProviderEnabled(GPS_PROVIDER, latitude != null);
        if (latitude != null) {
            Location fix = new Location(GPS_PROVIDER);
            fix.setLatitude(latitude);
            device.setLastKnownLocation(GPS_PROVIDER, fix);
        }
        Intent service = shadowOf(tour).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // startCommand makes the service read the providers and last fix; idle then delivers its
        // broadcasts to the activity.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        idle();
        return tour.findViewById(R.id.image_content);
    }
}
