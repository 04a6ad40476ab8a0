/*
 * Parses a ticket-cancellation response into status and error via the ApiStatus setters, plus an
 * optional message payload. Bad JSON text throws JSONException from the JSONObject constructor
 * before any field is set.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTicketResult extends ApiStatus {

    CancelTicketResultData data;

    public CancelTicketResultData getData() {
        return data;
    }

    public void setData(CancelTicketResultData data) {
        this.data = data;
    }

    public static CancelTicketResult getNewInstance(String output) throws JSONException {

        JSONObject inputJsob = new JSONObject(output);
        CancelTicketResult result = new CancelTicketResult();
        result.setError(JsonUtils.getString(inputJsob, "error"));
        result.setStatus(JsonUtils.getString(inputJsob, "status"));
        // When the "data" lookup gives null, CancelTicketResultData.getNewInstance returns null,
        // so getData() can be null and getData().getMsg() would then throw.
        result.setData(CancelTicketResultData.getNewInstance(JsonUtils.getJsonObject(inputJsob, "data")));
        return result;
    }

    public static class CancelTicketResultData {

        String msg;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public static CancelTicketResultData getNewInstance(JSONObject inputJsob){

            if (inputJsob == null){
                return null;
            }

            CancelTicketResultData output = new CancelTicketResultData();
            output.setMsg(JsonUtils.getString(inputJsob, "msg"));

            return output;
        }

    }
}
