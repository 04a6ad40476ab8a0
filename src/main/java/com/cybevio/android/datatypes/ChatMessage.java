/*
 * Parses one chat message from JSON, with a time string, text, an image and sender UserInfo, and
 * orders messages by their parsed time so lists of them can be sorted.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Data model for a single chat message
 */
public class ChatMessage implements Comparable<ChatMessage>{

    String time;
    String message;
    ImageType image;
    /**
     * undreadcount is not read by getNewInstance, so it stays 0 after parsing until
     * setUndreadcount is called.
     */
    int undreadcount;

    UserInfo userinfo;

    public int getUndreadcount() {
        return undreadcount;
    }

    public void setUndreadcount(int undreadcount) {
        this.undreadcount = undreadcount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ImageType getImage() {
        return image;
    }

    public void setImage(ImageType image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public static ChatMessage getNewInstance(JSONObject inputObject){
        if (inputObject == null){
            return null;
        }
        ChatMessage outputObject = new ChatMessage();
        outputObject.setTime(JsonUtils.getString(inputObject, "time"));
        outputObject.setMessage(JsonUtils.getString(inputObject, "message"));

        outputObject.setImage(ImageType.getNewInstance(JsonUtils.getJsonObject(inputObject, "image")));

        outputObject.setUserinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(inputObject, "userinfo")));

        return outputObject;

    }

    /**
     * compareTo parses both time strings with AppUtils.parseLong and compares the longs, so
     * sorting puts messages in ascending order of that value. For example, times parsing to 1000
     * and 2000 give a negative result. Long.compare avoids the overflow a subtraction of two longs
     * could hit. Messages with equal times compare as 0, so a TreeSet would keep only one of them.
     * A null argument throws NullPointerException at another.getTime().
     */
    @Override
    public int compareTo(ChatMessage another) {

        long thisTime = AppUtils.parseLong(this.getTime());
        long anotherTime = AppUtils.parseLong(another.getTime());

        return Long.compare(thisTime, anotherTime);

    }
}
