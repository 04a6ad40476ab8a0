/*
 * Parses a reviews response. getNewInstance reads error, the nested data and status.
 * GetReviewsResultData.getNewInstance turns the "data" object into totalcount, next and a list of
 * ReviewType built one element at a time. Null elements are skipped, and a null data object leaves
 * the data field null.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReviewsResult extends ApiStatus {

    GetReviewsResultData data;

    public GetReviewsResultData getData() {
        return data;
    }

    public void setData(GetReviewsResultData data) {
        this.data = data;
    }

    /**
     * JSONException from the JSONObject constructor reaches the caller when output is not a JSON
     * object.
     */
    public static GetReviewsResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetReviewsResult res = new GetReviewsResult();
        res.setError(JsonUtils.getString(object, "error"));
        res.setData(GetReviewsResultData.getNewInstance(JsonUtils.getJsonObject(object, "data")));
        res.setStatus(JsonUtils.getString(object, "status"));
        return res;
    }

    public static class GetReviewsResultData {

        int totalcount;
        int next;
        ArrayList<ReviewType> reviewlist;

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

        public ArrayList<ReviewType> getReviewlist() {
            return reviewlist;
        }

        public void setReviewlist(ArrayList<ReviewType> reviewlist) {
            this.reviewlist = reviewlist;
        }

        /**
         * Returns null for a null object. reviewlist stays null when the array lookup returns null
         * and is an empty list for an empty array.
         */
        public static GetReviewsResultData getNewInstance(JSONObject obj) {

            GetReviewsResultData d = null;

            if(obj == null) {
                return null;
            } else {

                d = new GetReviewsResultData();

                d.setNext(JsonUtils.getInteger(obj, "next"));
                d.setTotalcount(JsonUtils.getInteger(obj, "totalcount"));

                // Entries for which ReviewType.getNewInstance returns null are left out; five
                // array items with two nulls give three reviews.
                JSONArray reviews = JsonUtils.getJsonArray(obj,"reviewlist");
                if(reviews != null) {
                    ArrayList<ReviewType> deviceArrayList = new ArrayList<ReviewType>();
                    for (int i = 0; i < reviews.length(); i++) {
                        ReviewType match = ReviewType.getNewInstance(JsonUtils.getJsonObject(reviews,i));
                        if(match!=null) {
                            deviceArrayList.add(match);
                        }
                    }
                    d.setReviewlist(deviceArrayList);
                }
            }
            return d;
        }

    }

}
