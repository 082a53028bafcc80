/*
 * Drives the My sites screen under Robolectric: the drawer opens MySitesActivity with a list's
 * field name and title, and saved ids are matched against the sample sites JSON to build rows. A
 * tapped row opens SiteDetailActivity, and an empty list toasts and finishes.
 */
package com.david.oviedotourist;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.david.oviedotourist.activities.*;
import com.david.oviedotourist.data.MySitesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MySitesTest {

    /**
     * Sample sites: b has no summary, and c is the only one with sCoordinate, whose numbers the
     * detail intent must carry.
     */
    private static final String SITES = "{'sites':{"
            + "'a':{'id':'a','name':'Alpha','type':'CULTURE','image':'','summary':'First'},"
            + "'b':{'id':'b','name':'Beta','type':'NATURE','image':''},"
            + "'c':{'id':'c','name':'Gamma','type':'GASTRONOMY','image':'','summary':'Third','sCoordinate':{'latitude':43.75,'longitude':-5.5}}}}";

    /**
     * list indexes list_types, so 0 saves into My sites and 1 into Sites to visit, as the drawer
     * extras below show.
     */
    private static void save(String id, int list) {
        Context c = context();
        new MySitesDatabase(c).saveSite(c, id, c.getResources().getStringArray(R.array.list_types)[list]);
    }

    /**
     * Opens the home screen, selects one drawer item and returns the intent that selection
     * started, without launching it.
     */
    private static Intent fromDrawer(int itemId) {
        MainActivity home = start(MainActivity.class, new Intent(context(), MainActivity.class));
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        return nextStarted(home);
    }

    @Test
    public void mySitesListsOnlyItsStoredSitesAndOpensTheTappedOne() throws Exception {
        store(SITES);
        save("c", 0);
        save("a", 0);
        // This id is missing from the sites JSON, so it must produce no row.
        save("gone", 0);
        save("b", 1);
        Intent intent = fromDrawer(R.id.my_sites);
        assertEquals("favourite", intent.getStringExtra("fieldName"));
        assertEquals("My sites", intent.getStringExtra("listName"));

        MySitesActivity mySites = start(MySitesActivity.class, intent);
        RecyclerView list = mySites.findViewById(R.id.image_content);
        // Alpha comes before Gamma although c was saved first, so rows do not follow save order.
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(list, R.id.site_name));
        assertEquals(Arrays.asList("First", "Third"), rows(list, R.id.site_summary));

        // Row 1 is Gamma, so the detail intent must carry site c.
        clickRow(list, 1);
        Intent detail = nextStarted(mySites);
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c", detail.getStringExtra("id"));
        assertEquals("Gamma", detail.getStringExtra("name"));
        assertEquals(43.75, detail.getDoubleExtra("siteLatitude", 0), 0);
        assertEquals(-5.5, detail.getDoubleExtra("siteLongitude", 0), 0);
        assertEquals("GASTRONOMY", detail.getStringExtra("type"));
    }

    @Test
    public void emptySitesToVisitToastsAndCloses() throws Exception {
        store(SITES);
        // Only list 0 holds a site, so Sites to visit is empty.
        save("a", 0);
        Intent intent = fromDrawer(R.id.sites_to_visit);
        assertEquals("visit", intent.getStringExtra("fieldName"));
        MySitesActivity toVisit = start(MySitesActivity.class, intent);
        assertEquals("There are no sites in Sites to visit", ShadowToast.getTextOfLatestToast());
        assertTrue(toVisit.isFinishing());
    }
}
