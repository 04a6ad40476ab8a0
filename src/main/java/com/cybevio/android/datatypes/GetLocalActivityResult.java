/*
 * Parses a local-activity response into inherited status and error values and a payload. The
 * payload holds next and a list of UserActivitiy. The outer factory delegates "data" to the nested
 * factory, which always sets the list, even when the array is missing.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocalActivityResult extends ApiStatus {
    GetLocalActivityResultData data;

    public GetLocalActivityResultData getData() {
        return data;
    }

    public void setData(GetLocalActivityResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException for text that is not a JSON object. getData() is null only when the
     * payload factory gets a null node.
     */
    public static GetLocalActivityResult getNewInstance(String output) throws JSONException {

        JSONObject mainnode = new JSONObject(output);
        GetLocalActivityResult result = new GetLocalActivityResult();

        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setData(GetLocalActivityResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));
        return result;
    }
    public static class GetLocalActivityResultData{
        int next;
        ArrayList<UserActivitiy> activitylist;

        public ArrayList<UserActivitiy> getActivitylist() {
            return activitylist;
        }

        public void setActivitylist(ArrayList<UserActivitiy> activitylist) {
            this.activitylist = activitylist;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }
        /**
         * Returns null for a null node. Otherwise it returns an object whose activity list is
         * never null.
         */
        public static GetLocalActivityResultData getNewInstance(JSONObject datanode){
            if (datanode == null){
                return null;
            }
            GetLocalActivityResultData data = new GetLocalActivityResultData();

            data.setNext(JsonUtils.getInteger(datanode,"next"));

            JSONArray activitynode = JsonUtils.getJsonArray(datanode,"activitylist");

            // Unlike the sibling payloads, the list is assigned even when "activitylist" is
            // absent, so callers get an empty list instead of null.
            ArrayList<UserActivitiy> activitylist = new ArrayList<>();

            if (activitynode != null){
                for(int i = 0; i < activitynode.length(); i++){
                    UserActivitiy activity = UserActivitiy.getNewInstance(JsonUtils.getJsonObject(activitynode, i));
                    // Null activities are skipped, so 5 elements with 2 null results give a
                    // 3-entry list.
                    if (activity != null){
                        activitylist.add(activity);
                    }
                }
            }
            data.setActivitylist(activitylist);
            return data;
        }
    }
}
