/*
 * Parses a JSON response string into inherited status and error values plus a single ChatType
 * built from the "data" object.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataUrlInfoResult extends ApiStatus {
    ChatType data;

    public ChatType getData() {
        return data;
    }

    public void setData(ChatType data) {
        this.data = data;
    }

    /**
     * Throws JSONException on text that is not a JSON object. The data value is whatever
     * ChatType.getNewInstance returns for that node.
     */
    public static GetDataUrlInfoResult getNewInstance(String output) throws JSONException {

        JSONObject mainnode = new JSONObject(output);
        GetDataUrlInfoResult result = new GetDataUrlInfoResult();

        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setData(ChatType.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }
}
