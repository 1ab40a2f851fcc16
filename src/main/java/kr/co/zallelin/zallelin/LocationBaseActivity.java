/*
 * Adds handling for the location settings resolution result: code 2001 is mapped to
 * onLocationSetting(true) on RESULT_OK and to false on RESULT_CANCELED, and other result codes are
 * ignored.
 */
package kr.co.zallelin.zallelin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.location.LocationSettingsStates;

public class LocationBaseActivity extends BaseActivity {

    public static final int REQUEST_CHECK_SETTINGS = 2001;

    /**
     * Hook for subclasses; it does nothing by default.
     */
    public void onLocationSetting(boolean isSettingOn) {
        // TODO override
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // BaseActivity's handler runs first and finds no path for code 2001, so no image callback
        // fires.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            LocationSettingsStates.fromIntent(data);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    onLocationSetting(true);
                    break;
                case Activity.RESULT_CANCELED:
                    onLocationSetting(false);
                    break;
                default:
                    break;
            }
        }
    }
}
