/*
 * Parses a raw response string into an ApiStatus subclass carrying error and status plus a list of
 * recommended topics. getNewInstance builds the JSONObject and copies error and status into the
 * inherited fields. It then turns each element of the recotopics array into an EventTopics. The
 * data list has its own accessors but the parser never reads it, so it is set only through
 * setData.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserTopicsResult extends ApiStatus {

    private ArrayList<EventTopics> recotopics;
    ArrayList<Data>data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public ArrayList<EventTopics>  getRecotopics() {
        return recotopics;
    }

    public void setRecotopics(ArrayList<EventTopics> recotopics) {
        this.recotopics = recotopics;
    }

    /**
     * Throws JSONException when response is not valid JSON text, before any field is set.
     */
    public static SetUserTopicsResult getNewInstance(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        SetUserTopicsResult setUserTopicsResult = new SetUserTopicsResult();
        setUserTopicsResult.setError(JsonUtils.getString(jsonObject, "error"));
        setUserTopicsResult.setStatus(JsonUtils.getString(jsonObject, "status"));

        // When recotopics is absent the field stays null; an empty array gives an empty list.
        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,"recotopics");
        if(jsonArray!=null){
            ArrayList<EventTopics> fetchedEventList = new ArrayList<EventTopics>();
            for(int i=0;i<jsonArray.length();i++){
                // Elements are added without a null check, so the list mirrors the array one to
                // one.
                fetchedEventList.add(EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonArray, i)));
            }
            setUserTopicsResult.setRecotopics(fetchedEventList);
        }
        return setUserTopicsResult;
    }
}
