/*
 * Maps one JSON object into a bean of labels, links, follow state, counters, a rating, an
 * ImageType and a list of EngagedParticipant. getNewInstance parses it much as ArtistType does,
 * but adds a background URL and has no name, description or image strings. Fields are filled only
 * through setters there. The Gson @Expose marks matter only to a Gson instance configured to
 * honour them.
 */
package com.cybevio.android.datatypes;

import com.google.gson.annotations.Expose;
import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelTopic {

    @Expose
    private String label;

    @Expose
    private String subtext;

    @Expose
    private String backgroundurl;

    @Expose
    private String datatype;

    @Expose
    private String datalayout;

    @Expose
    private String dataurl;

    @Expose
    private String id;

    @Expose
    private String type;

    @Expose
    private String followerslabel;

    /**
     * following is a boxed Integer, so getFollowing() may return null, for example after Gson
     * leaves it unset or after setFollowing(null); unboxing that into an int throws
     * NullPointerException.
     */
    @Expose
    private Integer following;

    /**
     * The fields below mix private and package access; the package-private ones can be written
     * directly by other classes in this package, bypassing the setters.
     */
    private int eventscount;
    private int followingcount;
    int followerscount;
    int reviewcount;
    int commentcount;
    float rating;
    ArrayList<EngagedParticipant> people;
    ImageType newimage;

    public int getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(int followerscount) {
        this.followerscount = followerscount;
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

    public static ChannelTopic getNewInstance(JSONObject input){
        if (input == null){
            return null;
        }
        ChannelTopic output = new ChannelTopic();
        output.setLabel(JsonUtils.getString(input, "label"));
        output.setSubtext(JsonUtils.getString(input, "subtext"));
        output.setDataurl(JsonUtils.getString(input, "dataurl"));
        output.setDatalayout(JsonUtils.getString(input, "datalayout"));
        output.setDatatype(JsonUtils.getString(input, "datatype"));
        output.setId(JsonUtils.getString(input, "id"));
        output.setType(JsonUtils.getString(input, "type"));

        output.setFollowerslabel(JsonUtils.getString(input, "followerslabel"));
        output.setFollowing(JsonUtils.getInteger(input, "following"));
        output.setEventscount(JsonUtils.getInteger(input, "eventscount"));
        output.setFollowingcount(JsonUtils.getInteger(input, "followingcount"));
        // backgroundurl is read after the follow counters, unlike the field order above; no setter
        // depends on another, so the order of these calls carries no meaning.
        output.setBackgroundurl(JsonUtils.getString(input, "backgroundurl"));

        output.setCommentcount(JsonUtils.getInteger(input, "commentcount"));
        output.setRating(JsonUtils.getFloat(input, "rating"));
        output.setFollowerscount(JsonUtils.getInteger(input, "followerscount"));
        output.setReviewcount(JsonUtils.getInteger(input, "reviewcount"));

        // newimage is always assigned, with whatever ImageType.getNewInstance returns for the
        // "newimage" value.
        ImageType imageType = ImageType.getNewInstance(JsonUtils.getJsonObject(input, "newimage"));
        output.setNewimage(imageType);

        // People are handled as in ArtistType. A missing array leaves people null, an empty array
        // sets an empty list, and list order follows the array index; for example, an array of two
        // objects gives a list of size 2 in that order.
        ArrayList<EngagedParticipant> participants = new ArrayList<>();
        JSONArray people = JsonUtils.getJsonArray(input, "people");
        if (people != null) {
            for (int i = 0; i < people.length(); i++) {
                participants.add(EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(people, i)));
            }
            output.setPeople(participants);
        }
        return output;

    }

    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    public int getEventscount() {
        return eventscount;
    }

    public void setEventscount(int eventscount) {
        this.eventscount = eventscount;
    }

    public int getFollowingcount() {
        return followingcount;
    }

    public void setFollowingcount(int followingcount) {
        this.followingcount = followingcount;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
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

    public String getFollowerslabel() {
        return followerslabel;
    }

    public void setFollowerslabel(String followerslabel) {
        this.followerslabel = followerslabel;
    }

    public Integer getFollowing() {
        return following;
    }

    public void setFollowing(Integer following) {
        this.following = following;
    }
}
