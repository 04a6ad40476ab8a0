/*
 * Parses a JSON response string into a status, an error string and a BookingType built from the
 * "data" object.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMTixResult extends ApiStatus {

    BookingType data;

    public BookingType getData() {
        return data;
    }

    public void setData(BookingType data) {
        this.data = data;
    }

    /**
     * Throws JSONException when the string is not valid JSON. The "data" object is handed to
     * BookingType.getNewInstance exactly as JsonUtils returns it.
     */
    public static CheckMTixResult getNewInstance(String jsonstring) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonstring);
        CheckMTixResult checkMTixResult = new CheckMTixResult();
        checkMTixResult.setStatus(JsonUtils.getString(jsonObject,"status"));
        checkMTixResult.setError(JsonUtils.getString(jsonObject,"error"));
        checkMTixResult.setData(BookingType.getNewInstance(JsonUtils.getJsonObject(jsonObject,"data")));
        return checkMTixResult;
    }
}
