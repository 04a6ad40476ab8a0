package com.cybevio.android.datatypes;

/**
 * Reply of setUserLocation: status and error only.
 */
public class SetUserLocationResult extends ApiStatus {
}
