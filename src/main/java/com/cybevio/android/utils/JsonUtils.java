/*
 * Turns server response text into typed result objects and offers lenient readers for org.json
 * values. getObject picks a parser by the requested type: the listed result classes parse
 * themselves through getNewInstance, any other non-null type goes to Gson, and a null type yields
 * a plain JSONObject. Every failure in getObject is logged and yields null. The readers swallow
 * JSONException and return null for strings, objects and arrays or 0 for numbers, so callers check
 * results rather than catch errors.
 */
package com.cybevio.android.utils;

import com.google.gson.Gson;
import com.cybevio.android.datatypes.ApplyPromotionResult;
import com.cybevio.android.datatypes.CancelTicketResult;
import com.cybevio.android.datatypes.CheckMTixResult;
import com.cybevio.android.datatypes.EventListResult;
import com.cybevio.android.datatypes.GetArtistsResult;
import com.cybevio.android.datatypes.GetChannelsResult;
import com.cybevio.android.datatypes.GetChatMessagesResult;
import com.cybevio.android.datatypes.GetDataUrlInfoResult;
import com.cybevio.android.datatypes.GetEventBookingResult;
import com.cybevio.android.datatypes.GetEventsResult;
import com.cybevio.android.datatypes.GetFollowersListResult;
import com.cybevio.android.datatypes.GetFollowingEventListResult;
import com.cybevio.android.datatypes.GetFollowingListResult;
import com.cybevio.android.datatypes.GetObjectDetailResult;
import com.cybevio.android.datatypes.GetPeopleListResult;
import com.cybevio.android.datatypes.GetPlacesResult;
import com.cybevio.android.datatypes.GetPrivateChatsResult;
import com.cybevio.android.datatypes.GetPromotionPlansResult;
import com.cybevio.android.datatypes.GetReferralsResult;
import com.cybevio.android.datatypes.GetReviewsResult;
import com.cybevio.android.datatypes.GetTypeDetailResult;
import com.cybevio.android.datatypes.GetUserAllInfoResult;
import com.cybevio.android.datatypes.GetUserBookingsResult;
import com.cybevio.android.datatypes.GetUserTypeListResult;
import com.cybevio.android.datatypes.GetWalletBalanceResult;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.datatypes.SetUserTopicsResult;
import com.cybevio.android.datatypes.SkipUserResult;
import com.cybevio.android.datatypes.ToggleFollowEntityResult;
import com.cybevio.android.datatypes.TopicSugesstionResult;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

//gets json from the data and does auto type conversion

    public static Object getObject(String output, Type type) {
        // Remains null if any branch throws, which is how callers learn that the response could
        // not be parsed.
        Object resultObj = null;
        try {

            // Matching uses reference equality on the Type, so only these exact classes take the
            // custom path; a subclass or a parameterized Type falls through to Gson.
            if (type == GetUserTypeListResult.class)
                resultObj = GetUserTypeListResult.getNewInstance(output);
            else if (type == ToggleFollowEntityResult.class)
                resultObj = ToggleFollowEntityResult.getNewInstance(output);
            else if (type == TopicSugesstionResult.class)
                resultObj = TopicSugesstionResult.getNewInstance(output);
            else if (type == GetFollowingEventListResult.class)
                resultObj = GetFollowingEventListResult.getNewInstance(output);
            else if (type == GetFollowingListResult.class)
                resultObj = GetFollowingListResult.getNewInstance(output);
            else if (type == GetFollowersListResult.class)
                resultObj = GetFollowersListResult.getNewInstance(output);
            else if (type == CancelTicketResult.class)
                resultObj = CancelTicketResult.getNewInstance(output);
            else if (type == GetWalletBalanceResult.class)
                resultObj = GetWalletBalanceResult.getNewInstance(output);
            else if (type == GetPlacesResult.class)
                resultObj = GetPlacesResult.getNewInstance(output);
            else if (type == GetArtistsResult.class)
                resultObj = GetArtistsResult.getNewInstance(output);
            else if (type == GetEventsResult.class)
                resultObj = GetEventsResult.getNewInstance(output);
            else if (type == GetChannelsResult.class)
                resultObj = GetChannelsResult.getNewInstance(output);
            else if (type == GetUserBookingsResult.class)
                resultObj = GetUserBookingsResult.getNewInstance(output);
            else if (type == CheckMTixResult.class)
                resultObj = CheckMTixResult.getNewInstance(output);
            else if (type == GetEventBookingResult.class)
                resultObj = GetEventBookingResult.getNewInstance(output);
            else if (type == GetObjectDetailResult.class)
                resultObj = GetObjectDetailResult.getNewInstance(output);
            else if (type == SetUserTopicsResult.class)
                resultObj = SetUserTopicsResult.getNewInstance(output);
            else if (type == GetPeopleListResult.class)
                resultObj = GetPeopleListResult.getNewInstance(output);
            else if (type == EventListResult.class)
                resultObj = EventListResult.getNewInstance(output);
            else if (type == GetDataUrlInfoResult.class)
                resultObj = GetDataUrlInfoResult.getNewInstance(output);
            else if (type == ApplyPromotionResult.class)
                resultObj = ApplyPromotionResult.getNewInstance(output);
            else if (type == GetPromotionPlansResult.class)
                resultObj = GetPromotionPlansResult.getNewInstance(output);
            else if (type == GetReferralsResult.class)
                resultObj = GetReferralsResult.getNewInstance(output);
            else if (type == GetUserAllInfoResult.class)
                resultObj = GetUserAllInfoResult.getNewInstance(output);
            else if (type == GetTypeDetailResult.class)
                resultObj = GetTypeDetailResult.getNewInstance(output);
            else if (type == GetPrivateChatsResult.class)
                resultObj = GetPrivateChatsResult.getNewInstance(output);
            else if (type == GetChatMessagesResult.class)
                resultObj = GetChatMessagesResult.getNewInstance(output);
            else if (type == GetReviewsResult.class)
                resultObj = GetReviewsResult.getNewInstance(output);
            else if (type == RegisterUserResult.class)
                resultObj = RegisterUserResult.getNewInstance(output);
            else if (type == SkipUserResult.class)
                resultObj = SkipUserResult.getNewInstance(output);
            else {
                Gson gson = new Gson();
                // Gson handles any Type, including generic ones built with a type token, and
                // returns null for empty input.
                if (type != null)
                    resultObj = gson.fromJson(output, type);
                else {
                    // With no type, the caller gets the raw JSONObject and must read it with the
                    // helpers below; text that is not a JSON object throws here and ends as null.
                    JSONObject jsonResult = new JSONObject(output);
                    resultObj = jsonResult;
                }
            }
        } catch (Exception e) {
            // Catching Exception rather than JSONException also covers runtime errors raised
            // inside getNewInstance or Gson, such as a JSON syntax error.
            Logger.writeException(e);
        }
        return resultObj;
    }


    public static String getString(JSONObject object, String key) {

        String data = null;

        try {
            // isNull is true both for a missing key and for JSON null, so either case returns Java
            // null instead of the text "null" that getString gives for a null value.
            if (!object.isNull(key))
                data = object.getString(key);

        } catch (JSONException e) {
        }

        return data;
    }

    public static String getString(JSONArray object, int key) {

        String data = null;

        try {
            // For arrays, isNull also covers an index outside the array, so index 5 on a
            // three-element array returns null rather than throwing.
            if (!object.isNull(key))
                data = object.getString(key);
        } catch (JSONException e) {
        }

        return data;
    }

    public static float getFloat(JSONObject object, String key) {

        float data = 0;

        try {
            // A missing or non-numeric value returns 0; the double is narrowed to float, so
            // precision beyond about seven digits is lost.
            data = (float) object.getDouble(key);

        } catch (JSONException e) {
        }

        return data;
    }

    public static int getInteger(JSONObject object, String key) {

        int data = 0;

        try {
            // Returns 0 for a missing or non-numeric value, so a stored 0 and an absent key look
            // alike; a value of 3.7 is truncated to 3.
            data = object.getInt(key);

        } catch (JSONException e) {
        }

        return data;
    }

    public static long getLong(JSONObject object, String key) {

        long data = 0;

        try {
            // Follows the same 0-on-failure rule as getInteger, and fractional values are likewise
            // truncated.
            data = object.getLong(key);
        } catch (JSONException e) {

        }

        return data;
    }

    public static double getDouble(JSONObject object, String key) {

        double data = 0;

        try {
            // Returns 0.0 when the key is missing or its value is not a number.
            data = object.getDouble(key);

        } catch (JSONException e) {
        }

        return data;
    }

    public static JSONObject getJsonObject(JSONObject object, String json_data) {

        JSONObject data = null;

        try {
            // Returns null when the key is missing or holds something other than an object,
            // including JSON null.
            data = object.getJSONObject(json_data);
        } catch (JSONException e) {

        }

        return data;
    }

    public static JSONArray getJsonArray(JSONObject object, String json_data) {

        JSONArray data = null;

        try {
            // Returns null when the key is missing or its value is not an array.
            data = object.getJSONArray(json_data);
        } catch (JSONException e) {

        }

        return data;
    }

    public static JSONObject getJsonObject(JSONArray object, int index) {
        JSONObject data = null;

        try {
            // Returns null for an index outside the array or for an element that is not an object.
            data = object.getJSONObject(index);
        } catch (JSONException e) {
        }

        return data;

    }
}
