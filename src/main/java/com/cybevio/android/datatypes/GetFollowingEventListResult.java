/*
 * Parses a followed-events response into inherited status and error values and a nested payload.
 * The payload holds next, listtoptrue, a "followinglist" of ObjectType and a "listtop" of
 * TopListItem. The outer factory hands "data" to the nested factory. That factory fills each list
 * only when its array exists, skipping elements that parse to null.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowingEventListResult extends ApiStatus{
    GetFollowingEventListResultData data;

    public GetFollowingEventListResultData getData() {
        return data;
    }

    public void setData(GetFollowingEventListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException for text that is not a JSON object. getData() is null when the data
     * node is null.
     */
    public static GetFollowingEventListResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetFollowingEventListResult result = new GetFollowingEventListResult();
        result.setStatus(JsonUtils.getString(mainnode, "status"));
        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setData(GetFollowingEventListResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }

    /**
     * Same shape as the events payload, except that the object list is read from "followinglist"
     * instead of "result".
     */
    public static class GetFollowingEventListResultData{
        ArrayList<ObjectType> followinglist;
        ArrayList<TopListItem> listtop;
        int next;
        int listtoptrue;

        public ArrayList<ObjectType> getFollowinglist() {
            return followinglist;
        }

        public void setFollowinglist(ArrayList<ObjectType> followinglist) {
            this.followinglist = followinglist;
        }

        public int getListtoptrue() {
            return listtoptrue;
        }

        public ArrayList<TopListItem> getListtop() {
            return listtop;
        }

        public void setListtop(ArrayList<TopListItem> listtop) {
            this.listtop = listtop;
        }

        public void setListtoptrue(int listtoptrue) {
            this.listtoptrue = listtoptrue;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }
        /**
         * The local starts as null, so a null node returns it unchanged. Otherwise the integers
         * are set first.
         */
        public static GetFollowingEventListResultData getNewInstance(JSONObject datanode){
            GetFollowingEventListResultData data = null;
            if (datanode == null){
                return data;
            }

            data = new GetFollowingEventListResultData();
            data.setNext(JsonUtils.getInteger(datanode, "next"));
            data.setListtoptrue(JsonUtils.getInteger(datanode,"listtoptrue"));

            JSONArray followingnode = JsonUtils.getJsonArray(datanode,"followinglist");

            // resultlist is created only inside the branch, so an absent "followinglist" leaves
            // the field null.
            ArrayList<ObjectType> resultlist = null;

            if (followingnode != null){
                resultlist = new ArrayList<>();

                for(int i = 0; i < followingnode.length(); i++){
                    ObjectType starttype = ObjectType.getNewInstance(JsonUtils.getJsonObject(followingnode,i));
                    // Null results are skipped, so a 4-element array with one unparseable element
                    // gives 3 entries.
                    if (starttype != null){
                        resultlist.add(starttype);
                    }
                }
                data.setFollowinglist(resultlist);
            }

            JSONArray toplistnode = JsonUtils.getJsonArray(datanode,"listtop");
            // Follows the same rule as followinglist: null when "listtop" is absent, empty when
            // the array is empty, and null items dropped.
            ArrayList<TopListItem> toplist = null;
            if (toplistnode != null){
                toplist = new ArrayList<>();
                for(int i = 0; i < toplistnode.length(); i++){
                    TopListItem topitem = TopListItem.getNewInstance(JsonUtils.getJsonObject(toplistnode,i));
                    if (topitem != null){
                        toplist.add(topitem);
                    }
                }

                data.setListtop(toplist);
            }

            return data;
        }
    }
}
