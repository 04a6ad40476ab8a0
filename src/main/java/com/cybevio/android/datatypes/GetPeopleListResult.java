/*
 * Parses a paged people-list response into inherited status and error values and a nested payload.
 * The payload holds next, totalcount and a list of EngagedParticipant. The outer factory parses
 * the string, and the nested factory reads the "peoplelist" array, keeping only entries that parse
 * to non-null.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPeopleListResult extends ApiStatus {

    GetPeopleListResultData data;

    public GetPeopleListResultData getData() {
        return data;
    }

    public void setData(GetPeopleListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when output is not a JSON object. A null "data" node leaves getData()
     * null.
     */
    public static GetPeopleListResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetPeopleListResult result = new GetPeopleListResult();
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setData(GetPeopleListResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }

    public static class GetPeopleListResultData{
        int next;
        int totalcount;
        ArrayList<EngagedParticipant> peoplelist;

        public int getTotalcount() {
            return totalcount;
        }

        public void setTotalcount(int totalcount) {
            this.totalcount = totalcount;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }

        public ArrayList<EngagedParticipant> getPeoplelist() {
            return peoplelist;
        }

        /**
         * The parameter name differs from the field it sets, but the value is stored directly as
         * the people list.
         */
        public void setPeoplelist(ArrayList<EngagedParticipant> chatlist) {
            this.peoplelist = chatlist;
        }

        /**
         * The local starts as null, so a null node returns null. Otherwise the integers are set
         * before the list.
         */
        public static GetPeopleListResultData getNewInstance(JSONObject datanode){
            GetPeopleListResultData data = null;
            if (datanode == null){
                return data;
            }
            data = new GetPeopleListResultData();

            data.setNext(JsonUtils.getInteger(datanode,"next"));
            data.setTotalcount(JsonUtils.getInteger(datanode,"totalcount"));

            JSONArray engagementsnode = JsonUtils.getJsonArray(datanode,"peoplelist");


            // peoplelist stays null when the array is absent, but is an empty list when the array
            // is empty.
            if (engagementsnode != null){
                ArrayList<EngagedParticipant> engagedlist = new ArrayList<>();
                for(int i =0; i < engagementsnode.length(); i++){
                    EngagedParticipant engagement = EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(engagementsnode,i));
                    // Participants that parse to null are dropped, so the list length can be below
                    // the array length and below totalcount.
                    if (engagement != null){
                        engagedlist.add(engagement);
                    }
                }

                data.setPeoplelist(engagedlist);
            }

            return data;
        }
    }
}
