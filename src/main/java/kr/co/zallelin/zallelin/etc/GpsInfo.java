/*
 * Gets device location through the platform LocationManager using the application context, with
 * one static LocationManager shared by all instances. requestLocation registers network and GPS
 * listeners with no time or distance limits. It returns the cached fix only if that fix arrived in
 * the last 3 seconds; otherwise the fix shows up later through onLocationChanged and the
 * GpsInfoListener. onLocationChanged stores each fix with its arrival time and unregisters after
 * the first one, unless requestLocationStart has switched on continuous mode. requestLocationStop
 * ends continuous mode.
 */
package kr.co.zallelin.zallelin.etc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import kr.co.zallelin.zallelin.BaseApplication;

public class GpsInfo implements LocationListener {
    private final Context mContext;

    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;

    /**
     * Set true once any provider has been found enabled; nothing shown here resets it.
     */
    public boolean isGetLocation = false;

    /**
     * Selects between one-shot mode (false: unregister after the first fix) and continuous mode
     * (true).
     */
    public boolean isRequestUpdate = false;

    /**
     * Most recent fix delivered to onLocationChanged, or null before the first one.
     */
    Location location;

    /**
     * Static, so it is fetched by the first instance and reused by every later one.
     */
    protected static LocationManager locationManager;

    // 최소 GPS 정보 업데이트 거리 50미터
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50;

    // 최소 GPS 정보 업데이트 시간 10초
    private static final long MIN_TIME_BW_UPDATES = 10000;

    /**
     * Wall-clock milliseconds of the last fix; 0 means no fix has arrived yet.
     */
    long lastLocationTime = 0;

    public interface GpsInfoListener {
        public void onLocationUpdate(Location location);
    }

    GpsInfoListener gpsInfoListener;

    public void setGpsInfoListener(GpsInfoListener listener) {
        this.gpsInfoListener = listener;
    }

    public GpsInfo(){
        this.mContext = BaseApplication.getAppContext();

        if (locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public Location lastLocation() {
        return location;
    }

    public Location requestLocation(){
        try{
            Log.d("location", "requestLocation");

            // GPS 정보 가져오기
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 현재 네트워크 상태 값 알아오기
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isGPSEnabled || isNetworkEnabled) { // Try to get location if you GPS Service is enabled
                isGetLocation = true;

                // 네트워크 정보로 부터 위치값 가져오기
                if (isNetworkEnabled) {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    }

                    // A minimum time of 0 and a distance of 0 ask for every fix the provider
                    // produces.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }

                // GPS 정보로 부터 위치값 가져오기
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time = System.currentTimeMillis();
        // Example: with a fix at time t, a call at t+2500 returns it and a call at t+3000 returns
        // null. The very first call always returns null because lastLocationTime is still 0.
        if (lastLocationTime == 0 || time >= lastLocationTime + 3000) {
            return null;
        }

        return location;
    }

    /**
     * interval is passed as the minimum time in milliseconds with no distance limit, to the best
     * fine-accuracy provider that is enabled.
     */
    public void requestLocationStart(int interval) {
        Log.d("location", "requestLocation");

        isRequestUpdate = true;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        String provider = locationManager.getBestProvider(criteria, true);

        // null while location services are off: no provider to listen to
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, interval, 0, this);
        }
    }

    public void requestLocationStop() {
        // Removes every registration of this listener, including any made by requestLocation.
        locationManager.removeUpdates(this);

        isRequestUpdate = false;
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.d("location", "" + loc);

        location = loc;

        lastLocationTime = System.currentTimeMillis();

        if (gpsInfoListener != null) {
            gpsInfoListener.onLocationUpdate(location);
        }

        // One-shot mode: the first fix after requestLocation unregisters all providers.
        if (isRequestUpdate == false) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
