package com.cybevio.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.service.LocationService;
import com.cybevio.android.utils.Logger;

/**
 * Base of screens that need the device location. A fix from LocationManager is turned into an
 * address through LocationService, kept in mDeviceLocation and handed to updateCurrentLocation.
 */
public abstract class LocationFetcherActivity extends SuperActivity implements LocationListener {

    private static final String TAG = LocationFetcherActivity.class.getSimpleName();

    /**
     * Set only once the address of a fix is known, so a non-null value always has an address.
     */
    protected LocationType mDeviceLocation;

    LocationManager mLocationManager;

    public abstract void updateCurrentLocation(LocationType currentLocation);

    /**
     * Finds the location manager and, when the location permission is granted and no device
     * location is known yet, starts from the last known fix. Returns false when the device has no
     * location manager.
     */
    protected boolean checkPlayServices() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null) {
            return false;
        }
        if (mDeviceLocation == null && PermissionActivity.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Location lastLocation = getLastKnownLocation();
            if (lastLocation != null) {
                onLocationChanged(lastLocation);
            }
        }
        return true;
    }

    private Location getLastKnownLocation() {
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            Logger.writeException(e);
        }
        return null;
    }

    protected LocationType getDeviceLocation() {
        return mDeviceLocation;
    }

    /**
     * Listens on every enabled provider until the first fix arrives.
     */
    protected void startLocationUpdates() {
        if (mLocationManager == null) {
            return;
        }
        try {
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (SecurityException e) {
            Logger.writeException(e);
        }
    }

    protected void stopLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * Opens the system location settings so the user can turn location services on.
     */
    protected void openGps() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.log(TAG, "device location " + location.getLatitude() + "," + location.getLongitude());
        stopLocationUpdates();
        new LocationService(new LocationService.LocationServiceListener() {
            @Override
            public void result(LocationType loc) {
                // A failed address lookup keeps the previous device location.
                if (loc != null) {
                    mDeviceLocation = loc;
                    updateCurrentLocation(loc);
                }
            }
        }).getAddrFromLatLng(location);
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

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }
}
