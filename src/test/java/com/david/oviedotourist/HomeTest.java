package com.david.oviedotourist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.david.oviedotourist.activities.EventDetailActivity;
import com.david.oviedotourist.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String EVENTS = "{'events':{"
            + "'e1':{'id':'e1','name':'Later','type':'CULTURE','image':'','event':{'date':4102444800000,'duration':'2100','time':'10:00'}},"
            + "'e2':{'id':'e2','name':'Past','type':'CULTURE','image':'','event':{'date':1000,'duration':'1970','time':'11:00'}},"
            + "'e3':{'id':'e3','name':'Unchosen','type':'NATURE','image':'','event':{'date':4102444800000,'duration':'2100','time':'12:00'}},"
            + "'e4':{'id':'e4','name':'Sooner','type':'GASTRONOMY','image':'','event':{'date':4000000000000,'duration':'2096','time':'13:00'}}}}";

    private MainActivity launch() {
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
        assertEquals(Arrays.asList("Sooner", "Later"), rows(list, R.id.event_name));
        assertEquals(Arrays.asList("2096", "2100"), rows(list, R.id.event_date));

        clickRow(list, 0);
        Intent detail = nextStarted(home);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e4", detail.getStringExtra("id"));
        assertEquals("GASTRONOMY", detail.getStringExtra("type"));
        assertEquals("13:00", detail.getStringExtra("time"));
    }

    @Test
    public void noChosenTypeShowsNoEventToast() throws Exception {
        store(EVENTS);
        launch();
        assertEquals(context().getString(R.string.no_event), ShadowToast.getTextOfLatestToast());
    }
}
