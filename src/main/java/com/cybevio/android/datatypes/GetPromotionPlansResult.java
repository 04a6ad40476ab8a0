/*
 * Parses a response whose "data" is a JSON array of promotion plans rather than an object.
 * getNewInstance copies status and error into the fields inherited from ApiStatus, then builds a
 * PromotionPlan for each array element through PromotionPlan.getNewInstance. Each plan is a flat
 * record of five strings and an integer price.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPromotionPlansResult extends ApiStatus {

    /**
     * Null when the "data" array lookup returns null; an empty array gives an empty list.
     */
    ArrayList<PromotionPlan> data;

    public ArrayList<PromotionPlan> getData() {
        return data;
    }

    public void setData(ArrayList<PromotionPlan> data) {
        this.data = data;
    }

    public static GetPromotionPlansResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetPromotionPlansResult res = new GetPromotionPlansResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));

        // Plans that come back null are skipped, so data.size() can be smaller than the array
        // length; four elements with one null give three plans.
        JSONArray articles = JsonUtils.getJsonArray(object, "data");
        if(articles != null) {
            ArrayList<PromotionPlan> deviceArrayList = new ArrayList<PromotionPlan>();
            for (int i = 0; i < articles.length(); i++) {
                PromotionPlan promotionPlan = PromotionPlan.getNewInstance(JsonUtils.getJsonObject(articles, i));
                if(promotionPlan!=null) {
                    deviceArrayList.add(promotionPlan);
                }
            }
            res.setData(deviceArrayList);
        }
        return res;
    }

    public static class PromotionPlan {
        String id;
        String label;
        /**
         * Read as an integer and stored apart from currency, so the two fields must be read
         * together to show an amount.
         */
        int price;
        String currency;
        String details;
        String detailurl;

        public String getDetailurl() {
            return detailurl;
        }

        public void setDetailurl(String detailurl) {
            this.detailurl = detailurl;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        /**
         * Returns null only for a null object. Otherwise every key is read through JsonUtils, so
         * absent keys get whatever value those helpers return.
         */
        public static PromotionPlan getNewInstance(JSONObject obj) {
            PromotionPlan d = null;

            if(obj == null) {
                return null;
            } else {

                d = new PromotionPlan();

                d.setId(JsonUtils.getString(obj, "id"));
                d.setLabel(JsonUtils.getString(obj, "label"));
                d.setCurrency(JsonUtils.getString(obj, "currency"));
                d.setPrice(JsonUtils.getInteger(obj, "price"));
                d.setDetails(JsonUtils.getString(obj, "details"));
                d.setDetailurl(JsonUtils.getString(obj, "detailurl"));
            }


            return d;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }

}
