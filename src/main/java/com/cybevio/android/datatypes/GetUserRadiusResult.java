package com.cybevio.android.datatypes;

/**
 * Reply of getUserRadius, read by Gson. radius is the seek bar's progress value.
 */
public class GetUserRadiusResult extends ApiStatus {
    int radius;

    public int getRadius() {
        return radius;
    }
}
