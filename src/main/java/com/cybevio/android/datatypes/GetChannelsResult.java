/*
 * Parses a channels response string with org.json into a status, an error and a nested data
 * object. getNewInstance copies the top-level status and error into the ApiStatus setters and
 * passes the data object to GetChannelResultData.getNewInstance. That factory fills next and
 * listtoptrue, then builds listtop with TopListItem.getNewInstance and result with
 * EventTopics.getNewInstance, skipping elements for which those return null. Unlike the artists
 * data, this data class has no error field.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data type for the result of a channels request.
 *
 */
public class GetChannelsResult extends ApiStatus {

    GetChannelResultData data;

    public GetChannelResultData getData() {
        return data;
    }

    public void setData(GetChannelResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException from the JSONObject constructor when json is not a JSON object; status
     * and error are set before data, so they remain available when data is null.
     */
    static public GetChannelsResult getNewInstance(String json)
            throws JSONException {

        JSONObject json_event = new JSONObject(json);
        GetChannelsResult obj = new GetChannelsResult();
        obj.setStatus(JsonUtils.getString(json_event, "status"));
        obj.setError(JsonUtils.getString(json_event, "error"));

        // When JsonUtils yields null here, the nested factory returns null and getData() returns
        // null, so callers must check it.
        JSONObject json_data = JsonUtils.getJsonObject(json_event, "data");
        obj.setData(GetChannelResultData.getNewInstance(json_data));

        return obj;
    }

    static public class GetChannelResultData {

        ArrayList<TopListItem> listtop;

        int listtoptrue;
        int next;

        ArrayList<EventTopics> result;

        /**
         * Returns null for null input rather than an empty object.
         */
        static public GetChannelResultData getNewInstance(JSONObject json_data) {
            if (json_data == null) {
                return null;
            }
            GetChannelResultData data = new GetChannelResultData();
            data.setNext(JsonUtils.getInteger(json_data, "next"));
            data.setListtoptrue(JsonUtils.getInteger(json_data, "listtoptrue"));

            // A null array leaves listtop null, while an array of items that all parse to null
            // gives an empty list; null and empty are therefore distinct outcomes.
            JSONArray json_list_top = JsonUtils.getJsonArray(json_data, "listtop");
            if (json_list_top != null) {
                ArrayList<TopListItem> list_top = new ArrayList<TopListItem>();
                TopListItem listtop;
                for (int i = 0; i < json_list_top.length(); i++) {
                    listtop = TopListItem.getNewInstance(JsonUtils
                            .getJsonObject(json_list_top, i));
                    if (listtop != null) {
                        list_top.add(listtop);
                    }
                }
                data.setListtop(list_top);
            }

            // Each element goes through EventTopics.getNewInstance, the same type EventType uses
            // for its topics list; elements that yield null are dropped, and order is kept for the
            // rest.
            JSONArray json_results = JsonUtils
                    .getJsonArray(json_data, "result");
            if (json_results != null) {
                ArrayList<EventTopics> results = new ArrayList<EventTopics>();
                EventTopics result;
                for (int i = 0; i < json_results.length(); i++) {
                    result = EventTopics.getNewInstance(JsonUtils
                            .getJsonObject(json_results, i));
                    if (result != null) {
                        results.add(result);
                    }

                }
                data.setResult(results);
            }

            return data;
        }

        public int getListtoptrue() {
            return listtoptrue;
        }

        public void setListtoptrue(int listtoptrue) {
            this.listtoptrue = listtoptrue;
        }

        public ArrayList<TopListItem> getListtop() {
            return listtop;
        }

        public void setListtop(ArrayList<TopListItem> listtop) {
            this.listtop = listtop;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }

        public ArrayList<EventTopics> getResult() {
            return result;
        }

        public void setResult(ArrayList<EventTopics> result) {
            this.result = result;
        }
    }
}
