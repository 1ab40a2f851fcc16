// Stand-in for Play services' LocationSettingsResponse: the answer of a check whose settings are satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
