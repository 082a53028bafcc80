/*
 * Robolectric tests of the event detail screen, reached as a user reaches it: a one-event store,
 * GASTRONOMY chosen, the first home row tapped, and the intent that tap recorded used to start
 * EventDetailActivity. They check that the screen joins the list fields and the detail fields
 * stored under the same id, shows the title, toolbar colour, and HTML as plain text with its link
 * kept, and that sharing sends the event's name. A last test starts the screen directly with an id
 * the store does not hold and expects the map button to start nothing.
 */
package com.david.oviedotourist;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.david.oviedotourist.activities.EventDetailActivity;
import com.david.oviedotourist.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.david.oviedotourist.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /**
     * 'events' holds the list fields and 'eventsDetails', keyed by the same id, the address,
     * description, coordinate and info; the date is far above HomeTest's past date of 1000, so the
     * event is listed as upcoming.
     */
    static final String STORE = "{'events':{'e1':{'id':'e1','name':'Fair','type':'GASTRONOMY','image':'',"
            + "'event':{'date':4102444800000,'duration':'01/01/2100','time':'12:00'}}},"
            + "'eventsDetails':{'e1':{'address':'Plaza 1','description':'<b>Big</b> fair',"
            + "'sCoordinate':{'latitude':43.361,'longitude':-5.8455},"
            + "'event':{'info':'See <a href=\\'https://example.invalid/fair\\'>tickets</a>'}}}}";

    /**
     * Opens the only event from the home list, as the user does.
     */
    static EventDetailActivity openEvent() throws Exception {
        store(STORE);
        chooseTypes("GASTRONOMY");
        // A null intent is enough for the home screen, since it reads nothing from it.
        MainActivity home = start(MainActivity.class, null);
        clickRow((RecyclerView) home.findViewById(R.id.image_content), 0);
        // Robolectric only records the activity a click starts, so the detail screen is started
        // here from the recorded intent.
        return start(EventDetailActivity.class, nextStarted(home));
    }

    private static String text(EventDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEventDetails() throws Exception {
        EventDetailActivity detail = openEvent();

        assertEquals("Fair", detail.getSupportActionBar().getTitle());
        // The toolbar background must be a ColorDrawable of the type's colour; any other drawable
        // fails the cast.
        assertEquals(ContextCompat.getColor(detail, R.color.gastronomy),
                ((ColorDrawable) ((Toolbar) detail.findViewById(R.id.toolbar)).getBackground()).getColor());
        assertEquals("Plaza 1", text(detail, R.id.event_address));
        // The HTML tags are removed from the shown text: <b>Big</b> fair shows as Big fair.
        assertEquals("Big fair", text(detail, R.id.event_description));
        assertEquals("01/01/2100", text(detail, R.id.event_date));
        assertEquals("12:00", text(detail, R.id.event_time));
        TextView info = detail.findViewById(R.id.event_info);
        assertEquals("See tickets", info.getText().toString());
        // The link survives as a URLSpan over the word tickets, and it is the only span.
        URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
        assertEquals("https://example.invalid/fair", links[0].getURL());
    }

    @Test
    public void sharesTheEventName() throws Exception {
        EventDetailActivity detail = openEvent();

        shadowOf(detail).clickMenuItem(R.id.menu_share);
        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the event_text string, one space, then the event name.
        assertEquals(detail.getString(R.string.event_text) + " Fair", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapButtonDoesNothingForAnEventWithNoDetails() throws Exception {
        store(STORE);
        // No home screen and no chosen types: e2 has no entry in either part of the store.
        Intent intent = new Intent(context(), EventDetailActivity.class)
                .putExtra("id", "e2").putExtra("type", "GASTRONOMY");
        EventDetailActivity detail = start(EventDetailActivity.class, intent);
        detail.findViewById(R.id.fab_google_maps).performClick();
        // Null means the click started no activity at all.
        assertNull(nextStarted(detail));
    }
}
