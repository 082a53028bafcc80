/*
 * Robolectric tests of the home screen, MainActivity. They check which events are listed and in
 * what order, and the row tap that opens the detail screen. They also check the toasts and dialogs
 * shown for no chosen type, an unreadable store and no network, and that returning to the screen
 * both picks up a new type choice and never lists an event twice. Each test writes or names the
 * store before starting the screen, because the screen loads it while it starts.
 */
package com.david.oviedotourist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.david.oviedotourist.activities.EventDetailActivity;
import com.david.oviedotourist.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Each event tests one filter: e1 and e4 are upcoming, with e4's date smaller than e1's; e2 is
     * past with date 1000; e3 has a type the first test does not choose; e5 has no type. The
     * duration text is what a row shows as its date.
     */
    private static final String EVENTS = "{'events':{"
            + "'e1':{'id':'e1','name':'Later','type':'CULTURE','image':'','event':{'date':4102444800000,'duration':'2100','time':'10:00'}},"
            + "'e2':{'id':'e2','name':'Past','type':'CULTURE','image':'','event':{'date':1000,'duration':'1970','time':'11:00'}},"
            + "'e3':{'id':'e3','name':'Unchosen','type':'NATURE','image':'','event':{'date':4102444800000,'duration':'2100','time':'12:00'}},"
            + "'e4':{'id':'e4','name':'Sooner','type':'GASTRONOMY','image':'','event':{'date':4000000000000,'duration':'2096','time':'13:00'}},"
            + "'e5':{'id':'e5','name':'Untyped','image':'','event':{'date':4102444800000,'duration':'2100','time':'14:00'}}}}";

    private MainActivity launch() {
        // Checks that the manifest's launcher entry names MainActivity, then starts the screen
        // with that intent, as tapping the app icon would.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return start(MainActivity.class, launcher);
    }

    @Test
    public void launcherListsUpcomingEventsOfChosenTypesSoonestFirst() throws Exception {
        store(EVENTS);
        chooseTypes("CULTURE", "GASTRONOMY");
        MainActivity home = launch();

        assertEquals("Upcoming events", home.getSupportActionBar().getTitle());
        RecyclerView list = home.findViewById(R.id.image_content);
        // Only e4 and e1 remain, in ascending date order: 4000000000000 is below 4102444800000, so
        // Sooner comes first.
        assertEquals(Arrays.asList("Sooner", "Later"), rows(list, R.id.event_name));
        assertEquals(Arrays.asList("2096", "2100"), rows(list, R.id.event_date));

        clickRow(list, 0);
        Intent detail = nextStarted(home);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row passes its event's id, type and time to the detail screen.
        assertEquals("e4", detail.getStringExtra("id"));
        assertEquals("GASTRONOMY", detail.getStringExtra("type"));
        assertEquals("13:00", detail.getStringExtra("time"));
    }

    @Test
    public void noChosenTypeShowsNoEventToastAndComingBackPicksUpNewChoice() throws Exception {
        store(EVENTS);
        // No type is chosen in this test, so no event qualifies and the no_event toast is
        // expected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(context().getString(R.string.no_event), ShadowToast.getTextOfLatestToast());

        chooseTypes("NATURE");
        // A full leave-and-return cycle; the NATURE choice made meanwhile must show on return,
        // leaving only e3.
        controller.pause().stop().restart().start().resume();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.image_content);
        assertEquals(Collections.singletonList("Unchosen"), rows(list, R.id.event_name));
    }

    @Test
    public void comingBackBeforeTheEventsArriveListsEachOnce() throws Exception {
        store(EVENTS);
        chooseTypes("CULTURE");
        // the store answers only once the screen is drawn, and the user has left and come back by then
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // visible() comes only after the return, so the screen resumed twice before its first
        // draw; e2 is past, so e1 alone must appear, and only once.
        controller.pause().stop().restart().start().resume().visible();
        RecyclerView list = controller.get().findViewById(R.id.image_content);
        assertEquals(Collections.singletonList("Later"), rows(list, R.id.event_name));
    }

    @Test
    public void unreadableStoreShowsCancelledToast() {
        // A path that cannot be read, so the load fails and the server_conexion_cancelled toast is
        // expected.
        System.setProperty("firebase.database.file", "/nonexistent/store.json");
        launch();
        assertEquals(context().getString(R.string.server_conexion_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectedNetworkOffersSystemSettings() throws Exception {
        store(EVENTS);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is marked disconnected so the screen finds no connection at start.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        MainActivity home = launch();

        assertEquals(context().getString(R.string.internet_disconnected), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.settings.SETTINGS", nextStarted(home).getAction());
    }

    @Test
    public void drawerShowsAboutAndSigningMessages() throws Exception {
        store(EVENTS);
        MainActivity home = launch();
        NavigationView drawer = home.findViewById(R.id.nav_view);

        // The drawer handler is called directly with the menu items the drawer holds, rather than
        // tapping the drawer itself.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.menu_about));
        assertEquals(context().getString(R.string.about_message), dialogMessage());
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.user_signing));
        assertEquals(context().getString(R.string.signing_message), ShadowToast.getTextOfLatestToast());
    }
}
