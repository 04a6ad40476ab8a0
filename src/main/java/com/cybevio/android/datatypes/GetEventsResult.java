/*
 * Parses an events response into inherited status and error values and a nested payload with two
 * lists. The payload holds a "result" list of ObjectType and a "listtop" list of TopListItem, plus
 * the integers next and listtoptrue. The outer factory delegates the "data" object to the nested
 * factory, which fills each list independently.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventsResult extends ApiStatus{
    GetEventsResultData data;
    /**
     * Throws JSONException for text that is not a JSON object. A null data node leaves getData()
     * null.
     */
    public static GetEventsResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetEventsResult result = new GetEventsResult();
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setError(JsonUtils.getString(mainnode,"error"));

        result.setData(GetEventsResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return (result);
    }

    public GetEventsResultData getData() {
        return data;
    }

    public void setData(GetEventsResultData data) {
        this.data = data;
    }

    /**
     * listtoptrue is an int read straight from JSON, and nothing here ties its value to whether
     * listtop is set.
     */
    public static class GetEventsResultData{
        int next;
        int listtoptrue;
        ArrayList<ObjectType> result;
        ArrayList<TopListItem> listtop;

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

        public ArrayList<ObjectType> getResult() {
            return result;
        }

        public void setResult(ArrayList<ObjectType> result) {
            this.result = result;
        }

        /**
         * The local starts as null, so a null node returns null. Otherwise the integers are set
         * before the arrays are read.
         */
        public static GetEventsResultData getNewInstance(JSONObject datanode){
            GetEventsResultData data = null;
            if (datanode == null){
                return data;
            }
            data = new GetEventsResultData();
            data.setNext(JsonUtils.getInteger(datanode,"next"));
            data.setListtoptrue(JsonUtils.getInteger(datanode,"listtoptrue"));

            JSONArray resultnode = JsonUtils.getJsonArray(datanode,"result");

            // result stays null when the "result" array is absent, but is an empty list when the
            // array is empty.
            if (resultnode != null) {
                ArrayList<ObjectType> resultlist = new ArrayList<>();
                for(int i =0; i < resultnode.length(); i++) {
                    ObjectType starttype = ObjectType.getNewInstance(JsonUtils.getJsonObject(resultnode,i));
                    // Entries that parse to null are skipped, so the list can be shorter than the
                    // JSON array.
                    if (starttype != null ){
                        resultlist.add(starttype);
                    }
                }
                data.setResult(resultlist);
            }

            // listtop is handled the same way as result: null when absent, empty when the array is
            // empty, and null items skipped.
            JSONArray topnode = JsonUtils.getJsonArray(datanode,"listtop");

            if (topnode != null){
                ArrayList<TopListItem> toplist = new ArrayList<>();
                for(int i = 0; i < topnode.length(); i++){
                    TopListItem topitem = TopListItem.getNewInstance(JsonUtils.getJsonObject(topnode,i));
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
