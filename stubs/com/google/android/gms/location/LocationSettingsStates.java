// Stand-in for Play services' LocationSettingsStates: the states a settings resolution returns.
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    /** The resolution here is Android's location settings screen, which returns no states: null. */
    public static LocationSettingsStates fromIntent(Intent intent) {
        return null;
    }
}
