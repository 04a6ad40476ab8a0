/*
 * Parses a JSON response string into an API status, an error string and a nested page of posts.
 * getNewInstance reads the top-level fields and passes the "data" object to
 * EventListResultData.getNewInstance. That method builds the post list from the "postslist" array
 * and copies the paging values next and totalcount.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListResult extends ApiStatus {

    EventListResultData data;

    public EventListResultData getData() {
        return data;
    }

    public void setData(EventListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when the input is not valid JSON. data is null whenever
     * JsonUtils.getJsonObject gives null for "data".
     */
    public static EventListResult getNewInstance(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        EventListResult eventListResult = new EventListResult();
        eventListResult.setStatus(JsonUtils.getString(jsonObject,"status"));
        eventListResult.setError(JsonUtils.getString(jsonObject,"error"));
        eventListResult.setData(EventListResultData.getNewInstance(JsonUtils.getJsonObject(jsonObject,"data")));
        return eventListResult;
    }

    public static class EventListResultData
    {
        /**
         * Filled from the JSON key "postslist", not "postlist". It stays null when that array is
         * missing, and is an empty list when the array is present but every entry parses to null.
         */
        ArrayList<ObjectType> postlist;
        int next;
        int totalcount;

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }

        public int getTotalcount() {
            return totalcount;
        }

        public void setTotalcount(int totalcount) {
            this.totalcount = totalcount;
        }

        public ArrayList<ObjectType> getPostlist() {
            return postlist;
        }

        public void setPostlist(ArrayList<ObjectType> postlist) {
            this.postlist = postlist;
        }

        public static EventListResultData getNewInstance(JSONObject jsonObject) {

            if(jsonObject == null)
                return null;
            EventListResultData eventListResultData = new EventListResultData();
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,"postslist");

            if(jsonArray != null)
            {
                ArrayList<ObjectType>objectTypes = new ArrayList<ObjectType>();
                for(int i = 0; i < jsonArray.length(); i++)
                {
                    ObjectType objectType = ObjectType.getNewInstance(JsonUtils.getJsonObject(jsonArray,i));
                    // Entries that parse to null are dropped, so the list can be shorter than the
                    // array. For example, a 5-entry array with two null results gives 3 posts.
                    if(objectType != null)
                    {
                        objectTypes.add(objectType);
                    }
                }

                eventListResultData.setPostlist(objectTypes);
            }

            eventListResultData.setNext(JsonUtils.getInteger(jsonObject,"next"));
            eventListResultData.setTotalcount(JsonUtils.getInteger(jsonObject,"totalcount"));
            return eventListResultData;
        }
    }
}
