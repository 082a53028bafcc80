/*
 * Tests LocationService through its local broadcasts. A receiver registered in setUp records each
 * ProviderAvailable broadcast as provider followed by its flag, and each
 * NewLocationAvailableFromLocationService broadcast as latitude,longitude. Each test clears static
 * state, grants fine location, turns the network provider off so only GPS matters, and creates the
 * service, which reports once startCommand runs. broadcasts() drains the main looper and returns
 * and clears what arrived, so each assertion sees only what came after the previous call.
 */
package com.david.oviedotourist;

import android.content.*;
import android.location.*;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.david.oviedotourist.services.LocationService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.*;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.*;
import static com.david.oviedotourist.AppTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * Filled by the receiver when the main looper runs, emptied by broadcasts().
     */
    private final List<String> received = new ArrayList<>();
    private ShadowLocationManager device;
    private ServiceController<LocationService> service;

    @Before
    public void setUp() throws Exception {
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        device = shadowOf(context().getSystemService(LocationManager.class));
        device.setProviderEnabled(NETWORK_PROVIDER, false);
        IntentFilter filter = new IntentFilter("ProviderAvailable");
        filter.addAction("NewLocationAvailableFromLocationService");
        // Registered on the manager newProcess has just reset, so receivers from earlier tests
        // cannot add entries.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                received.add(intent.getAction().equals("ProviderAvailable") ? "provider " + extras.get("provider")
                        : extras.get("myLatitude") + "," + extras.get("myLongitude"));
            }
        }, filter);
        service = Robolectric.buildService(LocationService.class).create();
    }

    @Test
    public void broadcastsProviderStateAndLastKnownFix() {
        device.setProviderEnabled(GPS_PROVIDER, false);
        service.startCommand(0, 1);
        // With GPS off only the provider state is broadcast, with no fix.
        assertEquals(asList("provider false"), broadcasts());

        device.setProviderEnabled(GPS_PROVIDER, true);
        device.setLastKnownLocation(GPS_PROVIDER, fix(1, 10, 0));
        service.startCommand(0, 2);
        // With GPS on and a last known fix, a start reports provider true, then that fix.
        assertEquals(asList("provider true", "1.0,-1.0"), broadcasts());

        device.setProviderEnabled(GPS_PROVIDER, false);
        // Turning GPS off while running is broadcast without another startCommand, so the service
        // follows provider changes by itself.
        assertEquals(asList("provider false"), broadcasts());
    }

    @Test
    public void keepsFixUnlessNextIsAccurateEnoughOrTwoMinutesNewer() {
        device.setProviderEnabled(GPS_PROVIDER, true);
        service.startCommand(0, 1);
        broadcasts();
        device.simulateLocation(fix(1, 10, 0));
        device.simulateLocation(fix(2, 20, 60_000));
        device.simulateLocation(fix(3, 15, 60_000));
        device.simulateLocation(fix(4, 100, 180_000));
        device.simulateLocation(fix(5, 100, 180_001));
        // Each simulated fix gives one broadcast of the fix kept: fix 2 at accuracy 20 is refused,
        // fix 3 at 15 replaces fix 1, fix 4 is exactly 120000 ms newer than fix 3 and is refused,
        // and fix 5, one millisecond later, replaces it.
        assertEquals(asList("1.0,-1.0", "1.0,-1.0", "3.0,-3.0", "3.0,-3.0", "5.0,-5.0"), broadcasts());
    }

    @Test
    public void stopsWhenStartedBeforeThePermissionWasGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION);
        // Started while the permission was denied; granting it afterwards and destroying the
        // service must not produce any broadcast.
        service.startCommand(0, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        service.destroy();
        assertEquals(asList(), broadcasts());
    }

    private static Location fix(int degrees, float accuracy, long time) {
        Location fix = new Location(GPS_PROVIDER);
        // Latitude is degrees and longitude its negative, so a broadcast such as 3.0,-3.0 names
        // the fix it came from.
        fix.setLatitude(degrees);
        fix.setLongitude(-degrees);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        // Robolectric drops fixes under 30 s apart
        fix.setElapsedRealtimeNanos(degrees * 60_000_000_000L);
        return fix;
    }

    private List<String> broadcasts() {
        // Draining the looper first delivers every queued broadcast to the receiver before the
        // copy is taken.
        idle();
        List<String> texts = new ArrayList<>(received);
        received.clear();
        return texts;
    }
}
