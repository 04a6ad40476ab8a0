/*
 * Holds one topic or tag record read from a JSON object: label, layout and URL strings, follow and
 * count values, a rating, an image and a list of engaged people. getNewInstance copies each scalar
 * key through JsonUtils. It parses the nested "newimage" object through ImageType and the "people"
 * array through EngagedParticipant. Because the class is Serializable, Java serialization writes
 * every non-transient field, including the nested image and people.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventTopics implements Serializable {

    String label;
    String datatype;
    String datalayout;
    String dataurl;
    int following;
    /**
     * followingcount and eventscount are private while the other fields are package-private, so
     * code in the same package reaches these two only through their accessors.
     */
    private int followingcount;
    private int eventscount;
    int followerscount;
    int commentcount;
    int reviewcount;
    /**
     * Stored as a float, so a fractional rating such as 4.5 is kept as read.
     */
    float rating;
    String id;
    String type;
    ImageType newimage;
    String backgroundurl;
    String subtext;
    String followerslabel;
    /**
     * Left null when the JSON has no "people" array; an empty array gives an empty list.
     */
    ArrayList<EngagedParticipant>people;

    public int getFollowingcount() {
        return followingcount;
    }

    public void setFollowingcount(int followingcount) {
        this.followingcount = followingcount;
    }

    public int getEventscount() {
        return eventscount;
    }

    public void setEventscount(int eventscount) {
        this.eventscount = eventscount;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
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

    public ImageType getNewimage() {
        return newimage;
    }

    public void setNewimage(ImageType newimage) {
        this.newimage = newimage;
    }

    public int getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(int followerscount) {
        this.followerscount = followerscount;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
    }

    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    /**
     * Returns null for a null object; otherwise it always returns an instance, whichever keys are
     * present.
     */
    public static EventTopics getNewInstance(JSONObject jsonObject) {

        if(jsonObject == null)
            return null;

        EventTopics eventTopics = new EventTopics();
        // Each scalar is read independently by its own key, so the order of these calls carries no
        // meaning. New fields can go anywhere before the people block.
        eventTopics.setLabel(JsonUtils.getString(jsonObject,"label"));
        eventTopics.setDatalayout(JsonUtils.getString(jsonObject,"datalayout"));
        eventTopics.setDatatype(JsonUtils.getString(jsonObject,"datatype"));
        eventTopics.setSubtext(JsonUtils.getString(jsonObject,"subtext"));
        eventTopics.setFollowerslabel(JsonUtils.getString(jsonObject,"followerslabel"));
        eventTopics.setDataurl(JsonUtils.getString(jsonObject,"dataurl"));
        eventTopics.setId(JsonUtils.getString(jsonObject,"id"));
        eventTopics.setType(JsonUtils.getString(jsonObject,"type"));
        eventTopics.setFollowing(JsonUtils.getInteger(jsonObject,"following"));
        eventTopics.setBackgroundurl(JsonUtils.getString(jsonObject,"backgroundurl"));
        eventTopics.setFollowingcount(JsonUtils.getInteger(jsonObject,"followingcount"));
        eventTopics.setEventscount(JsonUtils.getInteger(jsonObject,"eventscount"));
        eventTopics.setFollowerscount(JsonUtils.getInteger(jsonObject,"followerscount"));
        eventTopics.setNewimage(ImageType.getNewInstance(JsonUtils.getJsonObject(jsonObject,"newimage")));
        eventTopics.setCommentcount(JsonUtils.getInteger(jsonObject,"commentcount"));
        eventTopics.setRating(JsonUtils.getFloat(jsonObject,"rating"));
        eventTopics.setReviewcount(JsonUtils.getInteger(jsonObject,"reviewcount"));
        // The list is created before the array check but attached only inside it, so a missing
        // array leaves people null rather than empty.
        ArrayList<EngagedParticipant> engagedParticipants = new ArrayList<>();
        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,"people");
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Each entry is added exactly as EngagedParticipant.getNewInstance returns it,
                // with no null filter. The list length therefore always equals the array length;
                // for example, 4 objects give 4 entries.
                engagedParticipants.add( EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(jsonArray, i)));
            }

            eventTopics.setPeople(engagedParticipants);
        }


        return eventTopics;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getFollowerslabel() {
        return followerslabel;
    }

    public void setFollowerslabel(String followerslabel) {
        this.followerslabel = followerslabel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getDatalayout() {
        return datalayout;
    }

    public void setDatalayout(String datalayout) {
        this.datalayout = datalayout;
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

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }
}
