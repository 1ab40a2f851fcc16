// Stand-in for Play services' LocationRequest: what FusedLocationProviderClient asks of LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102;
    long fastestInterval = 600000;

    /**
     * Any value is kept; Play services rejects unknown priorities.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** LocationManager is asked for updates at the fastest interval, so this one is not kept. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** LocationManager hands over each fix as it comes, so there is no batch to wait for. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }
}
