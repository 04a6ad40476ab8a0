/*
 * Parses a user-bookings response. getNewInstance puts status and error into the fields inherited
 * from ApiStatus and hands "data" to GetUserBookingsResultData, which reads next and totalcount
 * and builds a UserBookingType for each "bookinglist" element. UserBookingType extends
 * BookingType, filling the inherited booking fields through their setters and adding euidinfo, an
 * ObjectType parsed from the "euidinfo" object. Null JSON objects give null at every level, and
 * null bookings are skipped.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserBookingsResult extends ApiStatus {

    GetUserBookingsResultData data;

    public GetUserBookingsResultData getData() {
        return data;
    }

    public void setData(GetUserBookingsResultData data) {
        this.data = data;
    }

    /**
     * JSONException from the JSONObject constructor propagates when output is not a JSON object.
     */
    public static GetUserBookingsResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetUserBookingsResult res = new GetUserBookingsResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));

        /*However the children need to be parsed with the child class data types,
         * otherwise onwards the fields/values won't be parsed at all. */
        res.setData(GetUserBookingsResultData.getNewInstance(JsonUtils.getJsonObject(object, "data")));

        return res;
    }

    public static class GetUserBookingsResultData {

        int next;

        int totalcount;
        ArrayList<UserBookingType> bookinglist;


        public ArrayList<UserBookingType> getBookinglist() {
            return bookinglist;
        }

        public void setBookinglist(ArrayList<UserBookingType> bookinglist) {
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
         * Returns null for a null object. The list is created only inside the non-null branch, so
         * bookinglist is null when the array lookup returns null and empty for an empty array.
         */
        public static GetUserBookingsResultData getNewInstance(JSONObject obj) {

            GetUserBookingsResultData d = null;

            if(obj == null) {
                return null;
            } else {

                d = new GetUserBookingsResultData();

                d.setNext(JsonUtils.getInteger(obj, "next"));
                d.setTotalcount(JsonUtils.getInteger(obj,"totalcount"));

                JSONArray results = JsonUtils.getJsonArray(obj, "bookinglist");
                if(results!= null) {
                    ArrayList<UserBookingType> match = new ArrayList<UserBookingType>();
                    // Null bookings are dropped, so four array entries with one null booking yield
                    // a list of three.
                    for (int i = 0; i < results.length(); i++) {
                        UserBookingType user = UserBookingType.getNewInstance(JsonUtils.getJsonObject(results,i));
                        if(user!=null) {
                            match.add(user);
                        }
                    }
                    d.setBookinglist(match);
                }
            }

            return d;
        }


    }

    /**
     * Adds euidinfo to BookingType; every other field this parser fills is set through setters
     * inherited from BookingType.
     */
    public static class UserBookingType extends BookingType {

        ObjectType euidinfo;

        public ObjectType getEuidinfo() {
            return euidinfo;
        }

        public void setEuidinfo(ObjectType euidinfo) {
            this.euidinfo = euidinfo;
        }

        /**
         * Parses one booking. time and start_time are read as longs; quantity, checkedin and
         * amount as ints; userinfo and euidinfo as nested objects through the UserInfo and
         * ObjectType parsers, and either of those may be null.
         */
        public static UserBookingType getNewInstance(JSONObject obj) {

            UserBookingType d = null;

            if(obj == null) {
                return null;
            } else {

                d = new UserBookingType();

                d.setTime(JsonUtils.getLong(obj, "time"));
                d.setBookingid(JsonUtils.getString(obj,"bookingid"));
                d.setUserinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(obj, "userinfo")));
                d.setQuantity(JsonUtils.getInteger(obj, "quantity"));
                d.setType(JsonUtils.getString(obj, "type"));




                d.setCheckedin(JsonUtils.getInteger(obj,"checkedin"));
                d.setSeats(JsonUtils.getString(obj,"seats"));
                d.setStart_time(JsonUtils.getLong(obj, "start_time"));
                d.setMtixurl(JsonUtils.getString(obj,"mtixurl"));
                // euidinfo is null when ObjectType.getNewInstance returns null for the lookup
                // result, and it does not affect the fields already set.
                d.setEuidinfo(ObjectType.getNewInstance(JsonUtils.getJsonObject(obj, "euidinfo")));
                d.setCurrency(JsonUtils.getString(obj, "currency"));
                d.setAmount(JsonUtils.getInteger(obj, "amount"));
            }



            return d;
        }
    }
}
