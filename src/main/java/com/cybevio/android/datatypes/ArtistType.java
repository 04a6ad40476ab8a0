/*
 * Maps one JSON object into a flat, Serializable bean of labels, links, follow values, counters
 * and a rating, with two nested parts: an ImageType under "newimage" and a list of
 * EngagedParticipant under "people". getNewInstance returns null for null input. Otherwise it
 * creates the object, copies each key through JsonUtils into the matching setter, and then builds
 * the nested parts. The getters and setters only hold values, so callers may overwrite any field
 * after parsing.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is Serializable and keeps its image and participant list as fields, so writing an
 * instance with Java serialization needs ImageType and the EngagedParticipant entries to be
 * serializable too, or it throws NotSerializableException.
 */
public class ArtistType implements Serializable {

    String subtext;
    String label;
    String moreinfo;
    String imageurl;
    String url;
    String image;
    /**
     * follow and following are plain ints read with JsonUtils.getInteger; no range or 0/1 check is
     * made on them here.
     */
    int follow;
    int following;
    String type;
    String id;

    int eventscount;
    int followingcount;
    int followerscount;
    String followerslabel;

    String datatype;
    String datalayout;
    String dataurl;

    /**
     * name, description, detailurl, reviewcount, commentcount, rating and people come from keys
     * separate from label, subtext, url and image, so one record may carry both sets and each
     * getter reflects only its own key.
     */
    String name;
    String description;
    String detailurl;
    int reviewcount;
    int commentcount;
    float rating;
    ArrayList<EngagedParticipant> people;

    ImageType newimage;

    public ImageType getNewimage() {
        return newimage;
    }

    public void setNewimage(ImageType newimage) {
        this.newimage = newimage;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    /**
     * The setters do not depend on one another, so the order of these calls carries no meaning;
     * only the people list needs the array check further down.
     */
    public static ArtistType getNewInstance(JSONObject input){

        if (input == null){
            return null;
        }

        ArtistType output = new ArtistType();
        output.setLabel(JsonUtils.getString(input, "label"));
        output.setSubtext(JsonUtils.getString(input, "subtext"));
        output.setDataurl(JsonUtils.getString(input, "dataurl"));
        output.setDatalayout(JsonUtils.getString(input, "datalayout"));
        output.setDatatype(JsonUtils.getString(input, "datatype"));
        output.setId(JsonUtils.getString(input, "id"));
        output.setType(JsonUtils.getString(input, "type"));
        output.setMoreinfo(JsonUtils.getString(input, "moreinfo"));
        output.setImage(JsonUtils.getString(input, "image"));
        output.setUrl(JsonUtils.getString(input, "url"));

        output.setFollow(JsonUtils.getInteger(input, "follow"));
        output.setFollowerslabel(JsonUtils.getString(input, "followerslabel"));
        output.setFollowing(JsonUtils.getInteger(input, "following"));
        output.setEventscount(JsonUtils.getInteger(input, "eventscount"));
        output.setFollowerscount(JsonUtils.getInteger(input, "followerscount"));
        output.setFollowingcount(JsonUtils.getInteger(input, "followingcount"));
        output.setReviewcount(JsonUtils.getInteger(input, "reviewcount"));
        output.setName(JsonUtils.getString(input, "name"));
        output.setDescription(JsonUtils.getString(input, "description"));
        output.setImageurl(JsonUtils.getString(input, "imageurl"));
        output.setDetailurl(JsonUtils.getString(input, "detailurl"));
        output.setCommentcount(JsonUtils.getInteger(input, "commentcount"));

        // The list is created before the array is looked up but is handed to the object only when
        // "people" is present. A missing array therefore leaves people null, while an empty array
        // yields an empty list, and callers must handle both.
        ArrayList<EngagedParticipant> participants = new ArrayList<>();

        output.setRating(JsonUtils.getFloat(input, "rating"));

        // The image is set unconditionally, so getNewimage() returns whatever
        // ImageType.getNewInstance gives for the "newimage" value, including when that key is
        // absent.
        ImageType imageType = ImageType.getNewInstance(JsonUtils.getJsonObject(input, "newimage"));
        output.setNewimage(imageType);

        JSONArray people = JsonUtils.getJsonArray(input, "people");
        if (people != null) {
            // Entries are read by index, so the list keeps the array's order; for example, a
            // people array of three objects gives a three-element list in the same order.
            for (int i = 0; i < people.length(); i++) {
                participants.add(EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(people, i)));
            }
            output.setPeople(participants);
        }
        return output;

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    public String getId() {
        return id;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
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

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMoreinfo() {
        return moreinfo;
    }

    public void setMoreinfo(String moreinfo) {
        this.moreinfo = moreinfo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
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

    public int getFollowingcount() {
        return followingcount;
    }

    public void setFollowingcount(int followingcount) {
        this.followingcount = followingcount;
    }

    public String getFollowerslabel() {
        return followerslabel;
    }

    public void setFollowerslabel(String followerslabel) {
        this.followerslabel = followerslabel;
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
}
