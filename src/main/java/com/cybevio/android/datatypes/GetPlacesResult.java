/*
 * Turns a places response string into a GetPlacesResult. getNewInstance parses the text, copies
 * the top-level status and error into the fields inherited from ApiStatus, and passes the "data"
 * object to GetPlacesResultData.getNewInstance. That nested parser reads two integers and builds
 * two lists: TopListItem objects from "listtop" and PlaceType objects from "result". Each element
 * is delegated to its own type's getNewInstance. No state is shared between calls, and each parse
 * builds fresh objects.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlacesResult extends ApiStatus {

    /**
     * Null whenever the value looked up under "data" is null, because the nested parser returns
     * null for a null object; callers should check before reading the lists.
     */
    GetPlacesResultData data;

    public GetPlacesResultData getData() {
        return data;
    }

    public void setData(GetPlacesResultData data) {
        this.data = data;
    }


    /**
     * Page payload of the places response. Either list stays null when JsonUtils.getJsonArray
     * returns null for its key, whereas an array of length 0 yields an empty list.
     */
    public static class GetPlacesResultData {

        int next;
        ArrayList<TopListItem> listtop;

        int listtoptrue;
        ArrayList<PlaceType> result;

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

        public ArrayList<PlaceType> getResult() {
            return result;
        }

        public void setResult(ArrayList<PlaceType> result) {
            this.result = result;
        }



        public static GetPlacesResultData getNewInstance(JSONObject obj) {

            GetPlacesResultData d = null;

            if(obj == null) {
                return null;
            } else {

                d = new GetPlacesResultData();

                d.setNext(JsonUtils.getInteger(obj,"next"));
                d.setListtoptrue(JsonUtils.getInteger(obj, "listtoptrue"));

                // Elements for which TopListItem.getNewInstance returns null are dropped, so the
                // list can be shorter than the JSON array; three entries with one null give a list
                // of two.
                JSONArray locations = JsonUtils.getJsonArray(obj,"listtop");
                if(locations != null) {
                    ArrayList<TopListItem> deviceArrayList = new ArrayList<TopListItem>();
                    for (int i = 0; i < locations.length(); i++) {
                        TopListItem match = TopListItem.getNewInstance(JsonUtils.getJsonObject(locations,i));
                        if(match!=null) {
                            deviceArrayList.add(match);
                        }
                    }
                    d.setListtop(deviceArrayList);
                }

                // Same null-dropping pattern as for listtop, applied to the "result" array with
                // PlaceType.getNewInstance.
                JSONArray users = JsonUtils.getJsonArray(obj,"result");
                if(users != null) {
                    ArrayList<PlaceType> deviceArrayList = new ArrayList<PlaceType>();
                    for (int i = 0; i < users.length(); i++) {
                        PlaceType match = PlaceType.getNewInstance(JsonUtils.getJsonObject(users,i));
                        if(match!=null) {
                            deviceArrayList.add(match);
                        }
                    }
                    d.setResult(deviceArrayList);
                }

            }
            return d;
        }
    }

    /**
     * The JSONObject constructor throws JSONException when output is not valid JSON object text,
     * and that exception reaches the caller without being caught here.
     */
    public static GetPlacesResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetPlacesResult res = new GetPlacesResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));

        /*However the children need to be parsed with the child class data types,
         * otherwise onwards the fields/values won't be parsed at all. */
        res.setData(GetPlacesResultData.getNewInstance(JsonUtils.getJsonObject(object, "data")));

        return res;
    }

}
