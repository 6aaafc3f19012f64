/*
 * Keeps the newest location fix for the rest of the app. The constructor subscribes this listener
 * to the network provider and then the GPS provider on the main looper, and seeds the fix from
 * their last known locations. onLocationChanged then replaces the fix with each update, and the
 * getters read it.
 */
package id.co.lormelia.taxi.Model;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * The device's position from its LocationManager: the last fix of the GPS or the network
 * provider, kept current by location updates; 0 while there is none.
 */
public class GPSTracker implements LocationListener {
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 10;
    private final LocationManager locationManager;
    private Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network comes first, so when both providers have a last fix the GPS one is kept.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates are delivered on the main thread whichever thread builds the
                    // tracker.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                    }
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A missing location permission or an absent provider skips only that provider,
                // and the loop goes on to the next.
                Log.d("Taxi", "No location from " + provider + ": " + e.getMessage());
            }
        }
    }

    /**
     * Reports whether a provider is switched on now, not whether a fix has arrived.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
