package com.cybevio.android.datatypes;

/**
 * Reply of setUserRadius: status and error only.
 */
public class SetUserRadiusResult extends ApiStatus {
}
