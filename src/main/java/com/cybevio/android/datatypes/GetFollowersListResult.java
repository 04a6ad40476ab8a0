/*
 * Parses a paged followers response into inherited status and error values and a payload. The
 * payload holds next, totalcount and a list of UserInfo. The outer factory parses the string, and
 * the nested factory builds the list from the "followerlist" array.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowersListResult extends ApiStatus {

    GetFollowersListResultData data;

    public GetFollowersListResultData getData() {
        return data;
    }

    public void setData(GetFollowersListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when output is not a JSON object. A null "data" node yields a null
     * payload.
     */
    public static GetFollowersListResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetFollowersListResult result = new GetFollowersListResult();
        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setData(GetFollowersListResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }
    public static class GetFollowersListResultData{
        int next;
        int totalcount;
        ArrayList<UserInfo> followerlist;

        public ArrayList<UserInfo> getFollowerlist() {
            return followerlist;
        }

        public void setFollowerlist(ArrayList<UserInfo> followerlist) {
            this.followerlist = followerlist;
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
         * Returns null only for a null node. The paging integers are read before the list is
         * built.
         */
        public static GetFollowersListResultData getNewInstance(JSONObject datanode){
            if (datanode == null){
                return null;
            }

            GetFollowersListResultData data = new GetFollowersListResultData();
            data.setNext(JsonUtils.getInteger(datanode,"next"));
            data.setTotalcount(JsonUtils.getInteger(datanode,"totalcount"));


            // The list is created up front, but it is stored only when the array exists. An absent
            // array therefore leaves followerlist null rather than empty.
            ArrayList<UserInfo> followerlist = new ArrayList<>();
            JSONArray followernode = JsonUtils.getJsonArray(datanode,"followerlist");
            if (followernode != null){
                for(int i = 0; i < followernode.length(); i++){
                    UserInfo newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(followernode, i));
                    // Each element is added as UserInfo.getNewInstance returns it, without a null
                    // check, so the list size matches the array length.
                    followerlist.add(newuser);
                }
                data.setFollowerlist(followerlist);
            }
            return data;

        }
    }
}
