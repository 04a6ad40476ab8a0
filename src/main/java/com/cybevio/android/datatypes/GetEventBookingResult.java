/*
 * Parses a paged booking-list response into inherited status and error values and a nested
 * payload. The payload carries next, totalcount and a list of BookingType. The outer factory
 * parses the string, and the nested factory walks the "bookinglist" array.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventBookingResult extends ApiStatus{

    GetEventBookingResultData data;

    public GetEventBookingResultData getData() {
        return data;
    }

    public void setData(GetEventBookingResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when output is not a JSON object. getData() is null whenever the
     * payload factory receives a null node.
     */
    public static GetEventBookingResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetEventBookingResult result = new GetEventBookingResult();
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setError(JsonUtils.getString(mainnode,"error"));

        result.setData(GetEventBookingResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }
    /**
     * Holds one page of bookings together with the paging numbers read from the same "data"
     * object.
     */
    public static class GetEventBookingResultData{
        int next;
        int totalcount;

        ArrayList<BookingType> bookinglist;

        public ArrayList<BookingType> getBookinglist() {
            return bookinglist;
        }

        public void setBookinglist(ArrayList<BookingType> bookinglist) {
            this.bookinglist = bookinglist;
        }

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

        /**
         * Returns null for a null node. Otherwise it always returns an object, even when no fields
         * are present.
         */
        public static GetEventBookingResultData getNewInstance(JSONObject datanode){
            if (datanode == null){
                return null;
            }
            GetEventBookingResultData data = new GetEventBookingResultData();

            data.setNext(JsonUtils.getInteger(datanode,"next"));
            data.setTotalcount(JsonUtils.getInteger(datanode,"totalcount"));

            JSONArray inlistnode = JsonUtils.getJsonArray(datanode,"bookinglist");

            // bookinglist stays null when the array is absent, but becomes an empty list when the
            // array exists with no elements.
            if (inlistnode != null){
                ArrayList<BookingType> inlist = new ArrayList<>();

                for(int i =0; i < inlistnode.length(); i++){
                    BookingType invitedata = BookingType.getNewInstance(JsonUtils.getJsonObject(inlistnode,i));

                    // Null elements are dropped, so a 3-element array in which one element parses
                    // to null yields a 2-entry list. totalcount is not adjusted to match.
                    if (invitedata != null){
                        inlist.add(invitedata);
                    }
                }

                data.setBookinglist(inlist);

            }


            return data;
        }
    }
}
