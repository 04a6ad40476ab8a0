/*
 * Parses a raw response string into an ApiStatus subclass with status, error and a list of
 * EventTopics. getNewInstance reads the data array and keeps the parsed topics. getTopics and
 * setTopics expose them under that name, although the field is called data.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSugesstionResult extends ApiStatus {

    private ArrayList<EventTopics> data;

    public ArrayList<EventTopics> getTopics() {
        return data;
    }

    public void setTopics(ArrayList<EventTopics> topics) {
        this.data = topics;
    }
    /**
     * Throws JSONException if response is not valid JSON.
     */
    public static TopicSugesstionResult getNewInstance(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        TopicSugesstionResult topicSugesstionResult = new TopicSugesstionResult();
        topicSugesstionResult.setStatus(JsonUtils.getString(jsonObject, "status"));
        topicSugesstionResult.setError(JsonUtils.getString(jsonObject,"error"));

        // Without a data array the topic list stays null; an empty array gives an empty list.
        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,"data");
        if(jsonArray!=null) {
            ArrayList<EventTopics> bookingList = new ArrayList<EventTopics>();
            for (int i = 0; i < jsonArray.length(); i++) {
                EventTopics booking = EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonArray, i));
                // Null results from EventTopics.getNewInstance are dropped, so the list can be
                // shorter than the array: three elements with one yielding null give two topics.
                if (booking != null)
                    bookingList.add(booking);
            }
            topicSugesstionResult.setTopics(bookingList);
        }
        return topicSugesstionResult;
    }
}
