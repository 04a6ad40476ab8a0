/*
 * Holds one activity entry: an id, a long time, an int expired value, a label, a dataurl string
 * and a UserInfo. getNewInstance builds it from JSON. It implements Comparable, so sorting a list
 * of activities orders them by time, latest first.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class UserActivitiy implements Comparable<UserActivitiy> {

    String activityId;
    long time;
    int expired;
    UserInfo userinfo;
    String label;

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Declared after its accessors, which still bind to it because field order does not matter in
     * Java.
     */
    String dataurl;


    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }


    /**
     * Returns null for null input; otherwise reads each field from the key of its name, with
     * userinfo parsed by UserInfo.getNewInstance.
     */
    public static UserActivitiy getNewInstance(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        UserActivitiy userActivitiy = new UserActivitiy();
        userActivitiy.setExpired(JsonUtils.getInteger(jsonObject, "expired"));
        userActivitiy.setTime(JsonUtils.getLong(jsonObject,"time"));
        userActivitiy.setActivityId(JsonUtils.getString(jsonObject, "activityId"));
        userActivitiy.setUserinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject,"userinfo")));
        userActivitiy.setLabel(JsonUtils.getString(jsonObject,"label"));
        userActivitiy.setDataurl(JsonUtils.getString(jsonObject,"dataurl"));
        return userActivitiy;
    }

    // Newest first
    @Override
    public int compareTo(UserActivitiy userActivitiy) {
        // The arguments are swapped to reverse the order. With this.time 100 and the other's 200,
        // Long.compare(200, 100) is positive, so this entry sorts after the newer one.
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause. Equal times compare as 0, and since equals is not overridden, this ordering is
        // not consistent with equals.
        return Long.compare(userActivitiy.getTime(), this.time);
    }
}
