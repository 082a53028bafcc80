package com.david.oviedotourist.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

public class LocationService extends Service implements LocationListener {

    public static final String NEW_LOCATION_AVAILABLE="NewLocationAvailableFromLocationService";
    public static final String PROVIDER_AVAILABLE="ProviderAvailable";


    private LocalBroadcastManager broadcastManager;

    private LocationManager locationManager;

    /**
     * These are static, so the last fix and provider state are shared by every instance, and
     * updatePosition compares against that shared fix.
     */
    private static Location newLocation;
    private static boolean isProviderEnabled=false;


    /**
     * 2*60*1000 = 120000 ms, two minutes.
     */
    private static final long TIME_BETWEEN_LOCATION_UPDATES=2*60*1000;
    /**
     * These are passed to requestLocationUpdates as the minimum time and distance between updates:
     * 30 s and 50 m.
     */
    private static final long INTERVAL_BETWEEN_LOCATION_UPDATES=30000;
    private static final float DISTANCE_BETWEEN_LOCATION_UPDATES =50;


    public LocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager=LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int idStart) {
        // Start Location Service
        providerActivation(this);
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not used, so a null one on restart is harmless.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        // Stop Location Service
        providerDeactivation();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Results only go out as local broadcasts.
        return null;
    }

    private void providerActivation(LocationListener locationListener) {
        // Provider Activation

        if (ContextCompat.checkSelfPermission(LocationService.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                ==PackageManager.PERMISSION_GRANTED) {

            locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);

            // Both providers can be registered. The network fix is passed through updatePosition
            // after the GPS one, so it only replaces it when it wins that comparison.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        INTERVAL_BETWEEN_LOCATION_UPDATES,
                        DISTANCE_BETWEEN_LOCATION_UPDATES,
                        locationListener);

                newLocation=updatePosition(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        INTERVAL_BETWEEN_LOCATION_UPDATES,
                        DISTANCE_BETWEEN_LOCATION_UPDATES,
                        locationListener);

                newLocation=updatePosition(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }

            // TO verify if the providers are activate
            isProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Send the result to the activity...
            sendProviderResult(isProviderEnabled);

            // verify if there is the last location (If both providers were disabled,
            // it would not be the last know location...
            if (newLocation != null) {
                sendLocationResult(newLocation.getLatitude(), newLocation.getLongitude());
            }
        }

    }

    private void providerDeactivation() {
        // Provider deactivation; locationManager stays null while no activation had the permission
        if (locationManager != null && ContextCompat.checkSelfPermission(LocationService.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                ==PackageManager.PERMISSION_GRANTED) {
            // One call removes the GPS and network requests together, because both were registered
            // with this same listener.
            locationManager.removeUpdates(this);
        }
    }

    private Location updatePosition(Location location) {
        // to return the more precise location
        Location auxLocation= location;
        // Smaller accuracy values are better. With an old accuracy of 10 m, a new fix of 15 m is
        // taken because 15 < 20. A new fix of 30 m is dropped if it is at most two minutes newer,
        // and taken if it is later than that.
        if (auxLocation==null) {
            // No new location: keep the previous one
            auxLocation=newLocation;
        } else if (newLocation!=null
                && !(location.getAccuracy()<2*newLocation.getAccuracy())
                && location.getTime()-newLocation.getTime()<=TIME_BETWEEN_LOCATION_UPDATES) {
            // The new location is not accurate enough and the previous one is recent,
            // so the previous one is kept
            auxLocation=newLocation;
        }
        return auxLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called when there are changes in the current location of the mobile equipment.
        newLocation=updatePosition(location);
        sendLocationResult(newLocation.getLatitude(), newLocation.getLongitude());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // Registering this same listener again replaces its earlier request and does not add a
        // second one.
        providerActivation(this);
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Called when a provider is enabled: the updates are requested again.
        isProviderEnabled=true;
        providerActivation(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Called when the provider is disabled by the user.
        isProviderEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // This is recomputed from both providers because only one of them may have been switched
        // off.
        sendProviderResult(isProviderEnabled);
    }

    public void sendLocationResult(double
                                           myLatitude,
                                   double myLongitude) {
        // To send the new coordinates to the activity which were registered before.
        Intent intent=new Intent(NEW_LOCATION_AVAILABLE);
        // These extra keys, and "provider" below, must match what the receivers read.
        intent.putExtra("myLatitude", myLatitude);
        intent.putExtra("myLongitude", myLongitude);
        // Local broadcasts only reach receivers inside this app's process.
        broadcastManager.sendBroadcast(intent);
    }

    public void sendProviderResult(boolean isProviderEnabled) {
        // To inform the activation and/or deactivation of the mobile provider
        Intent intent=new Intent(PROVIDER_AVAILABLE);
        intent.putExtra("provider", isProviderEnabled);
        broadcastManager.sendBroadcast(intent);
    }
}
