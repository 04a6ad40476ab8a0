/*
 * Holds one place as delivered in JSON: identity and display text, counts, a rating, a nested
 * image and a list of engaged people. getNewInstance is how it gets built from a JSONObject. Each
 * scalar is read through JsonUtils by a key equal to the field name. The nested objects are handed
 * to the factories of ImageType and EngagedParticipant. After that the object is a plain mutable
 * bean read through its getters.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceType {

    /**
     * Fields are package-private, so other classes in com.cybevio.android.datatypes can read and
     * write them without going through the setters.
     */
    String id;
    String type;
    String label;
    String followerslabel;
    String backgroundurl;
    String address;
    /**
     * Kept as the text the JSON supplies; nothing here parses it into a number.
     */
    String distance;
    String datalayout;
    String datatype;

    /**
     * Stays null when the JSON has no people array; see getNewInstance.
     */
    ArrayList<EngagedParticipant> people;
    /**
     * Read with JsonUtils.getInteger, so the JSON value is held as an int, not a boolean.
     */
    int following;
    String name;
    String url;
    String dataurl;
    int followerscount;
    int eventscount;
    int reviewcount;
    String directions;
    /**
     * Read with JsonUtils.getFloat from the rating key.
     */
    float rating;
    int commentcount;
    ImageType newimage;

    public ImageType getNewimage() {
        return newimage;
    }

    public void setNewimage(ImageType newimage) {
        this.newimage = newimage;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    /**
     * Declared below its accessors; Java binds members regardless of order, so the getter and
     * setter above refer to this field.
     */
    String subtext;

    /**
     * Returns null for a null input, so a caller can pass a nested lookup's result straight in.
     * Otherwise it fills every field from the key of the same name. What a field holds when its
     * key is absent depends on JsonUtils.
     */
    public static PlaceType getNewInstance(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        PlaceType placeType = new PlaceType();
        placeType.setName(JsonUtils.getString(jsonObject, "name"));
        placeType.setUrl(JsonUtils.getString(jsonObject, "url"));
        placeType.setAddress(JsonUtils.getString(jsonObject, "address"));
        placeType.setDistance(JsonUtils.getString(jsonObject, "distance"));
        placeType.setFollowerscount(JsonUtils.getInteger(jsonObject, "followerscount"));
        placeType.setDirections(JsonUtils.getString(jsonObject, "directions"));
        placeType.setReviewcount(JsonUtils.getInteger(jsonObject, "reviewcount"));
        placeType.setLabel(JsonUtils.getString(jsonObject, "label"));
        placeType.setSubtext(JsonUtils.getString(jsonObject, "subtext"));
        placeType.setDataurl(JsonUtils.getString(jsonObject, "dataurl"));
        placeType.setDatalayout(JsonUtils.getString(jsonObject, "datalayout"));
        placeType.setDatatype(JsonUtils.getString(jsonObject, "datatype"));
        placeType.setId(JsonUtils.getString(jsonObject, "id"));
        placeType.setType(JsonUtils.getString(jsonObject, "type"));
        placeType.setFollowerslabel(JsonUtils.getString(jsonObject, "followerslabel"));
        placeType.setFollowing(JsonUtils.getInteger(jsonObject, "following"));
        placeType.setEventscount(JsonUtils.getInteger(jsonObject, "eventscount"));
        placeType.setBackgroundurl(JsonUtils.getString(jsonObject, "backgroundurl"));
        placeType.setRating(JsonUtils.getFloat(jsonObject, "rating"));
        placeType.setCommentcount(JsonUtils.getInteger(jsonObject, "commentcount"));
        // The nested object goes through ImageType.getNewInstance, so that factory's result for an
        // absent newimage key is what newimage ends up holding.
        placeType.setNewimage(ImageType.getNewInstance(JsonUtils.getJsonObject(jsonObject, "newimage")));

        // The list is created up front but attached only when the array exists. A response without
        // people therefore leaves people null, while an empty array yields an empty list.
        ArrayList<EngagedParticipant> engagedParticipantsList = new ArrayList<EngagedParticipant>();
        JSONArray peopleJsonArray= JsonUtils.getJsonArray(jsonObject, "people");
        if(peopleJsonArray!=null){
            for(int i=0; i<peopleJsonArray.length(); i++){
                // Entries are added as returned, with no null check, so the list has one slot per
                // array element, in array order.
                engagedParticipantsList.add(EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(peopleJsonArray, i)));
            }
            placeType.setPeople(engagedParticipantsList);
        }
        return placeType;
    }

    /**
     * Returns the stored list itself; changes the caller makes to it show up in this object.
     */
    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    public String getDatalayout() {
        return datalayout;
    }

    public void setDatalayout(String datalayout) {
        this.datalayout = datalayout;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getFollowerslabel() {
        return followerslabel;
    }

    public void setFollowerslabel(String followerslabel) {
        this.followerslabel = followerslabel;
    }

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int isfollowing) {
        this.following = isfollowing;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getEventscount() {
        return eventscount;
    }

    public void setEventscount(int eventscount) {
        this.eventscount = eventscount;
    }

    public int getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(int followerscount) {
        this.followerscount = followerscount;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }
}
