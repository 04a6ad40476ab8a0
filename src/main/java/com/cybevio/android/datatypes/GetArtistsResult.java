/*
 * Parses an artists response string with org.json into a status, an error and a nested data
 * object. getNewInstance copies the top-level status and error into the ApiStatus setters, then
 * passes the data object to GetArtistsResultData.getNewInstance. That factory fills next and
 * listtoptrue, then builds listtop with TopListItem.getNewInstance and result with
 * ArtistType.getNewInstance, dropping any element for which those return null. A null data object
 * gives null data, and a null array leaves its list null.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data type for the result of an artists request.
 *
 */
public class GetArtistsResult extends ApiStatus {

    GetArtistsResultData data;

    /**
     * Throws JSONException from the JSONObject constructor when json is not a JSON object; status
     * and error are set before data is parsed, so they survive a null data.
     */
    static public GetArtistsResult getNewInstance(String json) throws JSONException {
        JSONObject json_event = new JSONObject(json);
        GetArtistsResult obj = new GetArtistsResult();
        obj.setStatus(JsonUtils.getString(json_event,"status"));
        obj.setError(JsonUtils.getString(json_event, "error"));

        // When JsonUtils yields null here, the nested factory returns null and getData() will too,
        // so callers must check it before reading lists.
        JSONObject json_data = JsonUtils.getJsonObject(json_event, "data");
        obj.setData(GetArtistsResultData.getNewInstance(json_data));

        return obj;

    }

    public GetArtistsResultData getData() {
        return data;
    }

    public void setData(GetArtistsResultData data) {
        this.data = data;
    }

    /**
     * Plain holder for the data part; its error field is never filled by getNewInstance and is
     * written only through setError.
     */
    static public class GetArtistsResultData {

        ArrayList<TopListItem> listtop;

        int listtoptrue;
        int next;
        ArrayList<ArtistType> result;
        String error;

        /**
         * Returns null for null input instead of an empty object, so the outer getData() can be
         * null.
         */
        static public GetArtistsResultData getNewInstance(JSONObject json_data) {
            if (json_data == null) {
                return null;
            }
            GetArtistsResultData data = new GetArtistsResultData();
            data.setNext(JsonUtils.getInteger(json_data,"next"));
            data.setListtoptrue(JsonUtils.getInteger(json_data,"listtoptrue"));

            // A null array leaves listtop null, while an array whose items all fail to parse gives
            // an empty list; for example three items with one yielding null give a list of two in
            // the original order.
            JSONArray json_list_top = JsonUtils.getJsonArray(json_data, "listtop");
            if (json_list_top != null) {
                ArrayList<TopListItem> list_top = new ArrayList<TopListItem>();
                TopListItem listtop;
                for (int i=0; i<json_list_top.length(); i++) {
                    listtop = TopListItem.getNewInstance(JsonUtils.getJsonObject(json_list_top, i));
                    if (listtop != null) {
                        list_top.add(listtop);
                    }
                }
                data.setListtop(list_top);
            }

            // Same rule as listtop: null array means null result, and elements that
            // ArtistType.getNewInstance turns into null are skipped rather than kept as gaps.
            JSONArray json_results = JsonUtils.getJsonArray(json_data, "result");
            if (json_results != null) {
                ArrayList<ArtistType> results = new ArrayList<ArtistType>();
                ArtistType result;
                for (int i=0; i<json_results.length(); i++) {
                    result = ArtistType.getNewInstance(JsonUtils.getJsonObject(json_results, i));
                    if (result != null) {
                        results.add(result);
                    }
                }
                data.setResult(results);
            }

            return data;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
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

        public ArrayList<ArtistType> getResult() {
            return result;
        }

        public void setResult(ArrayList<ArtistType> result) {
            this.result = result;
        }
    }
}
