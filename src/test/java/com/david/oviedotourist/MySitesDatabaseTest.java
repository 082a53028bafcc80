/*
 * Checks MySitesDatabase under Robolectric: saving the same id twice into one list keeps one row,
 * and deleting from one list leaves the other list and other ids untouched.
 */
package com.david.oviedotourist;

import android.content.Context;

import com.david.oviedotourist.data.MySitesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.david.oviedotourist.AppTestSupport.context;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MySitesDatabaseTest {

    @Test
    public void siteIsStoredOncePerListAndDeletedFromThatListOnly() {
        Context c = context();
        String[] lists = c.getResources().getStringArray(R.array.list_types);
        MySitesDatabase database = new MySitesDatabase(c);
        database.saveSite(c, "a", lists[0]);
        // The repeat save must not add a second row, because the frequency check below expects
        // exactly one.
        database.saveSite(c, "a", lists[0]);
        database.saveSite(c, "b", lists[0]);
        database.saveSite(c, "a", lists[1]);
        // The assertions rely on lists[0] being stored under "favourite" and lists[1] under
        // "visit".
        assertEquals(1, Collections.frequency(database.mySiteList("favourite"), "a"));

        database.deleteSite(c, "a", lists[0]);
        assertFalse(database.searchSite("a", "favourite"));
        assertTrue(database.searchSite("b", "favourite"));
        assertTrue(database.searchSite("a", "visit"));
        assertTrue(database.mySiteList("visit").contains("a"));
    }
}
