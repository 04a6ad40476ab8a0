package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payload of getReferrals: the referred users and the "next" page cursor.
 */
public class GetReferralResultData {
    int next;
    ArrayList<UserInfo> referrals;

    public int getNext() {
        return next;
    }

    public ArrayList<UserInfo> getReferrals() {
        return referrals;
    }

    /**
     * Returns null for a null node. referrals stays null when the "referrals" array is absent.
     */
    public static GetReferralResultData getNewInstance(JSONObject datanode) {
        if (datanode == null) {
            return null;
        }
        GetReferralResultData data = new GetReferralResultData();
        data.next = JsonUtils.getInteger(datanode, "next");
        JSONArray referralsnode = JsonUtils.getJsonArray(datanode, "referrals");
        if (referralsnode != null) {
            data.referrals = new ArrayList<>();
            for (int i = 0; i < referralsnode.length(); i++) {
                data.referrals.add(UserInfo.getNewInstance(JsonUtils.getJsonObject(referralsnode, i)));
            }
        }
        return data;
    }
}
