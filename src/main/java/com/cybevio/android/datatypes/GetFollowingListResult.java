/*
 * Parses a paged following-users response into inherited status and error values and a payload.
 * The payload holds next, totalcount and a list of UserInfo. The outer factory parses the string,
 * and the nested factory reads the "followinglist" array. It mirrors the followers result except
 * for the key and field names.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowingListResult extends ApiStatus {

    GetFollowingListResultData data;

    public GetFollowingListResultData getData() {
        return data;
    }

    public void setData(GetFollowingListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when output is not a JSON object. A null "data" node gives a null
     * payload.
     */
    public static GetFollowingListResult getNewInstance(String output) throws JSONException {

        JSONObject mainnode = new JSONObject(output);
        GetFollowingListResult result = new GetFollowingListResult();

        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setData(GetFollowingListResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));
        return result;
    }

    public static class GetFollowingListResultData{
        int next;
        int totalcount;
        ArrayList<UserInfo> followinglist;

        public ArrayList<UserInfo> getFollowinglist() {
            return followinglist;
        }

        public void setFollowinglist(ArrayList<UserInfo> followinglist) {
            this.followinglist = followinglist;
        }

        public int getTotalcount() {
            return totalcount;
        }

        public void setTotalcount(int totalcount) {
            this.totalcount = totalcount;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }
        /**
         * Returns null only for a null node. next and totalcount are set before the array is
         * examined.
         */
        public static GetFollowingListResultData getNewInstance(JSONObject datanode){
            if (datanode == null){
                return null;
            }

            GetFollowingListResultData data = new GetFollowingListResultData();
            data.setNext(JsonUtils.getInteger(datanode,"next"));
            data.setTotalcount(JsonUtils.getInteger(datanode,"totalcount"));


            // The list is built before the null check, but it is assigned only when the array
            // exists, so an absent array leaves followinglist null.
            ArrayList<UserInfo> followinglist = new ArrayList<>();
            JSONArray followingnode = JsonUtils.getJsonArray(datanode,"followinglist");
            if (followingnode != null){
                for(int i = 0; i < followingnode.length(); i++){
                    UserInfo newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(followingnode, i));
                    // No null check is made here, so each array element produces one list entry,
                    // whatever UserInfo.getNewInstance returns.
                    followinglist.add(newuser);
                }
                data.setFollowinglist(followinglist);
            }
            return data;

        }
    }
}
