/*
 * Checks that GeoCoordinate.distance works in metres, with a 500 m tolerance on the one-degree
 * case and none for identical points.
 */
package com.david.oviedotourist.pojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GeoCoordinateTest {

    @Test
    public void distanceIsInMetres() {
        // One degree of latitude along a meridian is about 111 km.
        assertEquals(111_000, new GeoCoordinate(43, -5.8).distance(new GeoCoordinate(44, -5.8)), 500);
        assertEquals(0, new GeoCoordinate(43.36, -5.84).distance(new GeoCoordinate(43.36, -5.84)), 0);
    }
}
