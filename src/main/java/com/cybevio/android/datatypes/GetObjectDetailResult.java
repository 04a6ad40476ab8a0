/*
 * Parses a JSON response string into inherited status and error values plus one ObjectType built
 * from the "data" object.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetObjectDetailResult extends ApiStatus {
    ObjectType data;

    public ObjectType getData() {
        return data;
    }

    public void setData(ObjectType data) {
        this.data = data;
    }

    /**
     * Throws JSONException for text that is not a JSON object. The data value is whatever
     * ObjectType.getNewInstance returns for the node.
     */
    public static GetObjectDetailResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetObjectDetailResult result = new GetObjectDetailResult();

        result.setStatus(JsonUtils.getString(mainnode, "status"));
        result.setError(JsonUtils.getString(mainnode, "error"));
        result.setData(ObjectType.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }
}
