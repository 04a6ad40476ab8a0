/*
 * Holds a location read from JSON: latitude and longitude as strings, address lines, directions,
 * venue name, id and type. getNewInstance copies each key, then replaces a null or literal "null"
 * venue_name or addr_1 with an empty string, so those two getters return non-null right after
 * parsing. isAPlace and toString only read the stored fields.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationType implements Serializable{
    /**
     * lng and lat stay as the strings from JSON and are not parsed into numbers here.
     */
    private String lng;
    private String lat;
    private String addr;
    private String directions;
    private String addr_1;

    public String getAddr_1() {
        return addr_1;
    }

    public void setAddr_1(String addr_1) {
        this.addr_1 = addr_1;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    private String venue_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String id;
    private String type;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public static LocationType getNewInstance(JSONObject jsonObject) {
        if (jsonObject == null)  {
            return null;

        }
        else {
            LocationType location = new LocationType();
            location.setLng(JsonUtils.getString(jsonObject, "lng"));
            location.setLat(JsonUtils.getString(jsonObject, "lat"));
            location.setAddr(JsonUtils.getString(jsonObject, "addr"));
            location.setAddr_1(JsonUtils.getString(jsonObject,"addr_1"));
            location.setVenue_name(JsonUtils.getString(jsonObject, "venue_name"));
            location.setDirections(JsonUtils.getString(jsonObject,"directions"));
            location.setId(JsonUtils.getString(jsonObject, "id"));
            location.setType(JsonUtils.getString(jsonObject, "type"));
            // Catches both a real null and the four-letter text "null"; other fields such as addr
            // and lat get no such cleanup and may still be null.
            if (location.getVenue_name() == null || location.getVenue_name().equals("null")) {
                location.setVenue_name("");
            }
            if (location.getAddr_1() == null || location.getAddr_1().equals("null")) {
                location.setAddr_1("");
            }

            return location;
        }

    }
    /**
     * True only when both id and type are non-null, even if they are empty; passing a null
     * locationType throws NullPointerException.
     */
    public static boolean isAPlace(LocationType locationType){
        return locationType.getId() != null && locationType.getType() != null;
    }

    /**
     * Only lat, lng and addr appear, for example "Lat 40.7 Lng -74.0 addr Main St"; a null field
     * prints as null.
     */
    @Override
    public String toString () {
        return "Lat " + lat + " Lng " + lng + " addr " + addr;
    }
}
