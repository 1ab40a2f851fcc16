/*
 * Wraps the fused location provider for a LocationBaseActivity and reports to a single listener,
 * either a location or a failure code: 7 for timeout, 8 when location becomes unavailable and 9
 * when permission is missing. startLocationUpdates first tries the last known location, and only
 * if that yields nothing does it register locationCallback and post the timeout runnable 2 seconds
 * out. The timeout and the callback share the handler and the updateTimeout flag: whichever
 * arrives first cancels or silences the other. The LocationRequest is built once and cached, so
 * requestInterval has to be set before the first start or settings check.
 */
package kr.co.zallelin.zallelin.etc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kr.co.zallelin.zallelin.LocationBaseActivity;

public class DeviceLocationManager {
    FusedLocationProviderClient fusedLocationProviderClient;
    LocationRequest locationRequest;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * manager; the timeout runs on that thread.
     */
    Handler handler = new Handler();
    LocationBaseActivity activity;

    public interface  DeviceLocationManagerListener {
        void onResultLocation(Location location);
        void onFailLocation(int resultCode, String message);
    }
    DeviceLocationManagerListener deviceLocationManagerListener;

    /**
     * Milliseconds used for both the interval and the fastest interval, and read only when
     * getLocationRequest first builds the cached request.
     */
    private long requestInterval = 100;

    public void setDeviceLocationManagerListener(DeviceLocationManagerListener deviceLocationManagerListener) {
        this.deviceLocationManagerListener = deviceLocationManagerListener;
    }

    public long getRequestInterval() {
        return requestInterval;
    }

    public void setRequestInterval(long interval) {
        this.requestInterval = interval;
    }

    /**
     * Set by the timeout and cleared at each start; while true, late fixes from the callback are
     * dropped instead of reaching the listener.
     */
    boolean updateTimeout = false;

    public DeviceLocationManager(LocationBaseActivity activity) {
        this.activity = activity;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Any delivered batch cancels the pending timeout, so once one fix has arrived, code 7
            // is not reported for that start.
            handler.removeCallbacks(timeout);

            for (Location location : locationResult.getLocations()) {
                if (deviceLocationManagerListener != null && updateTimeout == false) {
                    deviceLocationManagerListener.onResultLocation(location);
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            handler.removeCallbacks(timeout);

            RmLogger.d("DeviceLocationManager","locationAvailability " + locationAvailability.isLocationAvailable());

            // Only the unavailable case reports failure (code 8); an availability of true just
            // cancels the timeout.
            if (locationAvailability.isLocationAvailable() == false) {
                if (deviceLocationManagerListener != null) {
                    deviceLocationManagerListener.onFailLocation(8, "locationAvailability false");
                }
            }
        }
    };

    public Location lastLocation() {
        Location location = null;

        // The Task's result is read without waiting for it; a Task that has not completed throws,
        // and startLocationUpdates' catch then falls through to live updates.
        Task task = fusedLocationProviderClient.getLastLocation();
        location = (Location) task.getResult();

        return location;
    }

    public LocationRequest getLocationRequest () {
        // Built lazily and kept, so later setRequestInterval calls do not change a request that
        // already exists.
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(requestInterval);
            locationRequest.setFastestInterval(requestInterval);
            // Lets the provider batch fixes for up to 2000 ms, the same span as the timeout posted
            // in startLocationUpdates.
            locationRequest.setMaxWaitTime(2000);
        }

        return locationRequest;
    }

    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Set before stopping so that any batch already on its way is ignored by
            // onLocationResult.
            updateTimeout = true;

            stopLocationUpdates();

            if (deviceLocationManagerListener != null) {
                RmLogger.d("DeviceLocationManager","location update timeout ");
                deviceLocationManagerListener.onFailLocation(7, "locationUpdate timeout");
            }
        }
    };

    public void startLocationUpdates() {
        // Fails only when both fine and coarse are denied; either grant alone is enough to
        // continue.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (deviceLocationManagerListener != null) {
                deviceLocationManagerListener.onFailLocation(9, "You need to enable permissions to display location");
            }

            return;
        }

        try {
            Location location = lastLocation();

            // A cached fix ends the call here, with no updates registered and no timeout posted.
            if (location != null) {
                deviceLocationManagerListener.onResultLocation(location);
                return;
            }
        } catch (Exception e) {}

        // Reset before registering; otherwise a timeout from an earlier start would keep
        // suppressing every new fix.
        updateTimeout = false;

        RmLogger.d("script","startLocationUpdates");

        // A null looper makes the fused client deliver callbacks on the calling thread's looper.
        fusedLocationProviderClient.requestLocationUpdates(getLocationRequest(),
                locationCallback,
                null);

        // If no batch or availability callback arrives within 2000 ms, the timeout stops updates
        // and reports code 7.
        handler.postDelayed(timeout, 2000);
    }

    public void stopLocationUpdates() {
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Checks whether device settings satisfy the cached high-accuracy request; the result,
     * including any resolution the caller must start, goes to the given listener.
     */
    public void requestGPSSettings(OnCompleteListener<LocationSettingsResponse> onCompleteListener) {
        LocationSettingsRequest.Builder lsrb = new LocationSettingsRequest.Builder();
        lsrb.addLocationRequest(getLocationRequest());

        // Asks the settings dialog to be shown even if the user dismissed it earlier.
        lsrb.setAlwaysShow(true);

        LocationServices.getSettingsClient(activity).checkLocationSettings(lsrb.build()).addOnCompleteListener(onCompleteListener);
    }

}
