/*
 * A latitude and longitude pair in degrees that measures the distance to another point through
 * Android's Location.distanceBetween. The no-argument constructor leaves both values at 0.0.
 */
package com.david.oviedotourist.pojo;

import android.location.Location;

/**
 * A point on the Earth given by its latitude and longitude, in degrees.
 */
public class GeoCoordinate {

    private double latitude;
    private double longitude;

    public GeoCoordinate() {
    }

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @param other the other point
     * @return the distance to the other point, in metres
     */
    public double distance(GeoCoordinate other) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]; one slot is enough
        // because bearings are not requested. For example, 43.3625 to 43.3627 at the same
        // longitude gives about 22 m, as LiveTourTest relies on.
        Location.distanceBetween(latitude, longitude, other.getLatitude(), other.getLongitude(), results);
        return results[0];
    }
}
