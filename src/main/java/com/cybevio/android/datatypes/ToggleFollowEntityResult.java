/*
 * Parses a raw response string into an ApiStatus subclass holding error, status and a list of
 * recommended topics. getNewInstance copies error and status into the inherited fields. It then
 * converts each recotopics element with EventTopics.getNewInstance. The single EventTopics in data
 * is not read by the parser and is set only through setData.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToggleFollowEntityResult extends ApiStatus {

    ArrayList<EventTopics> recotopics;
    EventTopics data;

    public ArrayList<EventTopics> getRecotopics() {
        return recotopics;
    }

    public void setRecotopics(ArrayList<EventTopics> recotopics) {
        this.recotopics = recotopics;
    }

    public EventTopics getData() {
        return data;
    }

    public void setData(EventTopics data) {
        this.data = data;
    }
    /**
     * Throws JSONException when the text is not valid JSON.
     */
    public static ToggleFollowEntityResult getNewInstance(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        ToggleFollowEntityResult toggleFollowEntityResult = new ToggleFollowEntityResult();
        toggleFollowEntityResult.setError(JsonUtils.getString(jsonObject, "error"));
        toggleFollowEntityResult.setStatus(JsonUtils.getString(jsonObject, "status"));

        // A missing recotopics key leaves recotopics null; an empty array yields an empty list.
        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,"recotopics");
        if(jsonArray!=null){
            ArrayList<EventTopics> fetchedEventList = new ArrayList<EventTopics>();
            for(int i=0;i<jsonArray.length();i++){
                // No null check here, so each array element produces exactly one list entry.
                fetchedEventList.add(EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonArray, i)));
            }
            toggleFollowEntityResult.setRecotopics(fetchedEventList);
        }
        return toggleFollowEntityResult;
    }
}
