/*
 * Describes one person's action on an item: an action key, a display label, a long time value and
 * the acting user. getNewInstance builds it from JSON.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class EngagedParticipant {

    String actionkey;
    long time;
    String actionlabel;
    /**
     * The annotation maps the JSON key "userinfo" for Gson. getNewInstance reads the same key by
     * hand, so both paths expect that spelling.
     */
    @SerializedName("userinfo")
    UserInfo userInfo;

    public String getActionkey() {
        return actionkey;
    }

    public void setActionkey(String actionkey) {
        this.actionkey = actionkey;
    }

    public String getActionlabel() {
        return actionlabel;
    }

    public void setActionlabel(String actionlabel) {
        this.actionlabel = actionlabel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns null for a null object. The nested user goes through UserInfo.getNewInstance, so
     * that method's handling of a null object decides whether userInfo ends up null.
     */
    public static EngagedParticipant getNewInstance(JSONObject jsonObject) {

        if(jsonObject == null)
            return null;

        EngagedParticipant engagedParticipant = new EngagedParticipant();
        engagedParticipant.setActionkey(JsonUtils.getString(jsonObject,"actionkey"));
        engagedParticipant.setTime(JsonUtils.getLong(jsonObject,"time"));
        engagedParticipant.setActionlabel(JsonUtils.getString(jsonObject,"actionlabel"));
        engagedParticipant.setUserInfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject, "userinfo")));
        return engagedParticipant;
    }

}
