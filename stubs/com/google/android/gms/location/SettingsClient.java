// Stand-in for Play services' SettingsClient: checks the providers a request needs on Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Each check is answered at once from the device's provider list, so the returned task is already
 * complete, whereas Play services completes it later.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * High accuracy needs GPS, anything else the network provider. Missing provider: SETTINGS_CHANGE_UNAVAILABLE;
     * disabled: RESOLUTION_REQUIRED resolved by the location settings screen; enabled: a response.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        String provider = LocationManager.NETWORK_PROVIDER;
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.getAllProviders().contains(provider)) {
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "no " + provider + " provider on this device")));
        }
        if (!locationManager.isProviderEnabled(provider)) {
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    provider + " provider is disabled", settings)));
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
