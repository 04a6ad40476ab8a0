/*
 * Holds one review: a float rating, a long time value, the comment text and a UserInfo. It is
 * built from JSON by getNewInstance and read back through getters.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class ReviewType {

    float rating;
    long time;
    String comment;
    UserInfo userinfo;

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Returns null for null input; otherwise reads comment, rating and time through JsonUtils by
     * keys matching the field names.
     */
    public static ReviewType getNewInstance(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        ReviewType reviewType = new ReviewType();
        reviewType.setComment(JsonUtils.getString(jsonObject, "comment"));
        reviewType.setRating(JsonUtils.getFloat(jsonObject, "rating"));
        reviewType.setTime(JsonUtils.getLong(jsonObject, "time"));
        // The userinfo object is parsed by UserInfo.getNewInstance, so whatever that factory
        // returns for an absent key ends up here.
        reviewType.setUserinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject, "userinfo")));
        return reviewType;
    }
}
