/*
 * Checks VirtualTourActivity against a mocked GoogleMap. The event map shows one marker with no
 * info-window listener, and the drawer tour marks only sites of the chosen types and opens a
 * site's detail from its info window. An id in the intent moves the camera to that site.
 */
package com.david.oviedotourist;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.david.oviedotourist.activities.EventDetailActivity;
import com.david.oviedotourist.activities.MainActivity;
import com.david.oviedotourist.activities.SiteDetailActivity;
import com.david.oviedotourist.activities.VirtualTourActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

@RunWith(RobolectricTestRunner.class)
public class VirtualTourTest {

    private static final String SITES = "{'sites':{"
            + "'s1':{'id':'s1','name':'Cathedral','type':'CULTURE','summary':'Gothic','sCoordinate':{'latitude':43.3625,'longitude':-5.8433}},"
            + "'s2':{'id':'s2','name':'Park','type':'NATURE','summary':'Green','sCoordinate':{'latitude':43.3608,'longitude':-5.8495}},"
            + "'s3':{'id':'s3','name':'Market','type':'GASTRONOMY','summary':'Food','sCoordinate':{'latitude':43.361,'longitude':-5.8455}}}}";

    /**
     * Both factories are mocked statically for each test, so the activity can call them without an
     * initialised Maps SDK; the calls return null and are recorded for camera.verify.
     */
    private MockedStatic<CameraUpdateFactory> camera;
    private MockedStatic<BitmapDescriptorFactory> icons;
    private final GoogleMap map = mock(GoogleMap.class);

    @Before
    public void initialiseMapsHost() {
        camera = mockStatic(CameraUpdateFactory.class);
        icons = mockStatic(BitmapDescriptorFactory.class);
    }

    @After
    public void closeMapsHost() {
        camera.close();
        icons.close();
    }

    /**
     * Verifies exactly count addMarker calls and returns their options in call order.
     */
    private List<MarkerOptions> markers(int count) {
        ArgumentCaptor<MarkerOptions> options = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, times(count)).addMarker(options.capture());
        return options.getAllValues();
    }

    @Test
    public void eventMapButtonShowsTheEventAsOneMarker() throws Exception {
        EventDetailActivity detail = EventDetailTest.openEvent();
        detail.findViewById(R.id.fab_google_maps).performClick();
        VirtualTourActivity tour = start(VirtualTourActivity.class, nextStarted(detail));

        tour.onMapReady(map);
        MarkerOptions marker = markers(1).get(0);
        assertEquals("Fair", marker.getTitle());
        assertEquals(new LatLng(43.361, -5.8455), marker.getPosition());
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(43.361, -5.8455), 16f));
        // No info-window listener is set for an event map, so tapping its marker opens nothing.
        verify(map, never()).setOnInfoWindowClickListener(any());
    }

    @Test
    public void drawerTourMarksChosenSitesAndOpensTheirDetail() throws Exception {
        store(SITES);
        // Market is GASTRONOMY, an unchosen type, so only two markers are expected.
        chooseTypes("CULTURE", "NATURE");
        MainActivity home = start(MainActivity.class, null);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.virtual_tour));
        VirtualTourActivity tour = Robolectric.buildActivity(VirtualTourActivity.class, nextStarted(home)).setup().get();

        tour.onMapReady(map);
        // Marker checks wait for idle(), since database listeners are only called later on the
        // main thread.
        idle();
        List<MarkerOptions> markers = markers(2);
        // Cathedral precedes Park, matching key order s1, s2.
        assertEquals("Cathedral", markers.get(0).getTitle());
        assertEquals("Gothic", markers.get(0).getSnippet());
        assertEquals("Park", markers.get(1).getTitle());
        verify(map).setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // With no id extra the camera goes to Cathedral at zoom 16.
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(43.3625, -5.8433), 16f));

        Marker park = mock(Marker.class);
        // Only the title is stubbed, so the activity must find the site by marker title; Park
        // resolves to s2.
        when(park.getTitle()).thenReturn("Park");
        tour.onInfoWindowClick(park);
        Intent detail = nextStarted(tour);
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s2", detail.getStringExtra("id"));
        assertEquals("NATURE", detail.getStringExtra("type"));
        assertEquals(43.3608, detail.getDoubleExtra("siteLatitude", 0), 0);
    }

    @Test
    public void cameraGoesToTheSiteNamedInTheIntent() throws Exception {
        store(SITES);
        chooseTypes("CULTURE", "NATURE");
        // isSite with id s2 moves the camera to Park's coordinates rather than Cathedral's.
        Intent intent = new Intent(context(), VirtualTourActivity.class).putExtra("id", "s2").putExtra("isSite", true);
        VirtualTourActivity tour = start(VirtualTourActivity.class, intent);

        tour.onMapReady(map);
        camera.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(43.3608, -5.8495), 16f));
    }
}
