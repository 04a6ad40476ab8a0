// Stands in for Google Maps' Marker: a marker on a GoogleMap.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng position;

    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
