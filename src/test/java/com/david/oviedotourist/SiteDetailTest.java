/*
 * Opens SiteDetailActivity with the extras the list and tour screens send and checks what it shows
 * from the sample details JSON. It also checks where each button leads, the share chooser, and how
 * the add dialog writes the site into the two local lists at each tick.
 */
package com.david.oviedotourist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.david.oviedotourist.activities.*;
import com.david.oviedotourist.data.MySitesDatabase;
import com.google.android.gms.maps.StreetViewPanorama;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailTest {

    /**
     * cat has HTML in its description, a panorama id and two photos, while bar has an empty
     * panorama and no photos, so each view is seen both filled and empty.
     */
    private static final String STORE = "{'siteDetails':{"
            + "'cat':{'address':'Plaza 1','description':'<p>Begun in <b>1382</b>.</p>','source':'Wiki','panoramic':'pano7',"
            + "'photos':[{'photo':'http://x/1.jpg','photoName':'Tower'},{'photo':'http://x/2.jpg','photoName':'Nave'}]},"
            + "'bar':{'address':'Calle 2','description':'Plain','source':'Town','panoramic':''}}}";

    // As LiveTourActivity (with a distance) or MySitesActivity (without) sends it.
    private static SiteDetailActivity open(String id, Double distance) throws Exception {
        store(STORE);
        Intent intent = new Intent(context(), SiteDetailActivity.class).putExtra("id", id)
                .putExtra("name", "Cathedral").putExtra("siteLatitude", 43.5)
                .putExtra("siteLongitude", -5.25).putExtra("type", "CULTURE");
        // Without the distance extra the distance view is expected to stay empty, as the bar test
        // checks.
        if (distance != null) intent.putExtra("distance", distance);
        return start(SiteDetailActivity.class, intent);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSiteDetailsAndItsButtonsLeadToMapAndNavigation() throws Exception {
        SiteDetailActivity site = open("cat", 1234.6);
        assertEquals("Plaza 1", text(site, R.id.tv_address));
        // 1234.6 is shown as 1235, so the distance is rounded to a whole number of meters, not
        // truncated.
        assertEquals("1235 meters", text(site, R.id.tv_distance));
        // The HTML tags are expected to be stripped; trim() removes any whitespace the rendered
        // paragraph leaves around the text.
        assertEquals("Begun in 1382.", text(site, R.id.tv_description).trim());
        assertEquals("Source: Wiki", text(site, R.id.tv_source));
        assertEquals(Arrays.asList("Tower", "Nave"), rows(site.findViewById(R.id.image_content), R.id.site_name));
        // Visible because cat has a non-empty panorama id; bar's empty one leaves it INVISIBLE.
        assertEquals(View.VISIBLE, site.findViewById(R.id.fab_street_view).getVisibility());

        site.findViewById(R.id.fab_google_maps).performClick();
        Intent map = nextStarted(site);
        assertEquals(VirtualTourActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("cat", map.getStringExtra("id"));
        assertTrue(map.getBooleanExtra("isSite", false));

        site.findViewById(R.id.fab_navigation_view).performClick();
        Intent nav = nextStarted(site);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The navigation URI is built from the latitude and longitude extras, 43.5 and -5.25.
        assertEquals("google.navigation:q=43.5,-5.25", nav.getDataString());
    }

    @Test
    public void siteWithoutPanoramaPhotosOrDistanceShowsNone() throws Exception {
        SiteDetailActivity site = open("bar", null);
        assertEquals("Calle 2", text(site, R.id.tv_address));
        assertEquals("", text(site, R.id.tv_distance));
        assertEquals(Collections.emptyList(), rows(site.findViewById(R.id.image_content), R.id.site_name));
        // INVISIBLE rather than GONE, so the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, site.findViewById(R.id.fab_street_view).getVisibility());
    }

    @Test
    public void streetViewButtonShowsThePanoramaTitledWithTheName() throws Exception {
        SiteDetailActivity site = open("cat", null);
        site.findViewById(R.id.fab_street_view).performClick();
        StreetViewActivity street = start(StreetViewActivity.class, nextStarted(site));
        StreetViewPanorama panorama = mock(StreetViewPanorama.class);
        street.onStreetViewPanoramaReady(panorama);
        // The panorama is positioned by the panoramic id from the details store, pano7, and titled
        // with the name extra.
        verify(panorama).setPosition("pano7");
        assertEquals("Cathedral", street.getTitle().toString());
    }

    @Test
    public void shareMenuOffersSiteTextAndName() throws Exception {
        SiteDetailActivity site = open("cat", null);
        shadowOf(site).clickMenuItem(R.id.menu_share);
        Intent chooser = nextStarted(site);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this place: Cathedral", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addButtonSavesEachTickAtOnceAndStaysActivatedWhileListed() throws Exception {
        SiteDetailActivity site = open("cat", null);
        Button add = site.findViewById(R.id.bt_add_site);
        assertFalse(add.isActivated());
        add.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("My sites", list.getAdapter().getItem(0));
        assertEquals("Sites to visit", list.getAdapter().getItem(1));

        // A second database object on the same context reads what the dialog writes, so each
        // assertion sees the state right after that tick.
        MySitesDatabase db = new MySitesDatabase(site);
        // Index 0 ticks My sites, stored under favourite; the write happens at the click, before
        // the dialog is confirmed.
        list.performItemClick(null, 0, 0);
        assertTrue(db.searchSite("cat", "favourite"));
        list.performItemClick(null, 1, 1);
        // Clicking index 0 again unticks it, removing cat from favourite while the visit entry
        // from index 1 stays.
        list.performItemClick(null, 0, 0);
        assertFalse(db.searchSite("cat", "favourite"));
        assertTrue(db.searchSite("cat", "visit"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(add.isActivated());
        // A freshly opened detail screen must also show the button activated, since cat is still
        // in the visit list.
        assertTrue(open("cat", null).findViewById(R.id.bt_add_site).isActivated());
    }
}
