/*
 * Turns a JSON response text into a result that holds a status, an error string and a nested data
 * block of user lists with their counts. getNewInstance parses the text once and copies the two
 * top-level strings. It then hands the "data" object to GetUserTypeListResultData.getNewInstance,
 * which builds up to four UserInfo lists (followers, following, recommended, userlist) and reads
 * the count and next integers. Each parse creates fresh objects, and the setters let callers
 * overwrite any part afterwards.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level response wrapper that keeps its own status and error fields, unlike
 * GetWalletBalanceResult, which extends ApiStatus.
 */
public class GetUserTypeListResult {
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    GetUserTypeListResultData data;

    public GetUserTypeListResultData getData() {
        return data;
    }

    public void setData(GetUserTypeListResultData data) {
        this.data = data;
    }

    /**
     * Throws JSONException when output is not a valid JSON object, because new JSONObject(output)
     * rejects such text before any field is set, so no partly filled result comes back.
     */
    public static GetUserTypeListResult getNewInstance(String output) throws JSONException {
        JSONObject jsonObject = new JSONObject(output);
        GetUserTypeListResult result = new GetUserTypeListResult();
        result.setError(JsonUtils.getString(jsonObject, "error"));
        result.setStatus(JsonUtils.getString(jsonObject, "status"));
        // When getJsonObject yields null for "data", the nested factory returns null, so getData()
        // can be null even after a successful parse.
        result.setData( GetUserTypeListResultData.getNewInstance(JsonUtils.getJsonObject(jsonObject,"data")) );
        return result;

    }
    /**
     * Holds the lists and counters found under "data"; each list field stays null unless its key
     * carried an array.
     */
    public static class GetUserTypeListResultData {

        ArrayList<UserInfo> recommended;

        public ArrayList<UserInfo> getRecommended() {
            return recommended;
        }

        public void setRecommended(ArrayList<UserInfo> recommended) {
            this.recommended = recommended;
        }

        ArrayList<UserInfo> followers;

        public ArrayList<UserInfo> getFollowers() {
            return followers;
        }

        public void setFollowers(ArrayList<UserInfo> followers) {
            this.followers = followers;
        }

        ArrayList<UserInfo> userlist;

        public ArrayList<UserInfo> getUserlist() {
            return userlist;
        }

        public void setUserlist(ArrayList<UserInfo> userlist) {
            this.userlist = userlist;
        }

        /**
         * Each count comes straight from its own JSON key and is not computed from a list size, so
         * followerscount may be 120 while followers holds only 20 entries.
         */
        int recommendedcount, userlistcount, followerscount, next;

        public int getRecommendedcount() {
            return recommendedcount;
        }

        public void setRecommendedcount(int recommendedcount) {
            this.recommendedcount = recommendedcount;
        }

        public int getUserlistcount() {
            return userlistcount;
        }

        public void setUserlistcount(int userlistcount) {
            this.userlistcount = userlistcount;
        }

        public int getFollowerscount() {
            return followerscount;
        }

        public void setFollowerscount(int followerscount) {
            this.followerscount = followerscount;
        }

        public int getNext() {
            return next;
        }

        public void setNext(int next) {
            this.next = next;
        }

        public ArrayList<UserInfo> getFollowing() {
            return following;
        }

        public void setFollowing(ArrayList<UserInfo> following) {
            this.following = following;
        }

        int followingcount;

        public int getFollowingcount() {
            return followingcount;
        }

        public void setFollowingcount(int followingcount) {
            this.followingcount = followingcount;
        }

        ArrayList<UserInfo> following;

        /**
         * Returns null for a null input. Otherwise it reads the integers first, then walks the
         * four arrays in turn, building a separate ArrayList for each key so that no two lists
         * share storage.
         */
        public static GetUserTypeListResultData getNewInstance(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            else {
                GetUserTypeListResultData data = new GetUserTypeListResultData();
                data.setNext(JsonUtils.getInteger(jsonObject, "next"));
                data.setFollowingcount(JsonUtils.getInteger(jsonObject, "followingcount"));
                data.setFollowerscount(JsonUtils.getInteger(jsonObject,"followerscount"));

                data.setRecommendedcount(JsonUtils.getInteger(jsonObject,"recommendedcount"));
                data.setUserlistcount(JsonUtils.getInteger(jsonObject, "userlistcount"));
                UserInfo newuser;
                // Each list is created before its null check but stored only when its array
                // exists: an empty array stores an empty list, while an absent one leaves the
                // field null.
                ArrayList<UserInfo> users = new ArrayList<UserInfo>();
                JSONArray array =JsonUtils.getJsonArray(jsonObject, "followers");
                if (array != null) {
                    // Entries are appended in array order, one UserInfo per index, so position i
                    // in the list matches position i in the JSON array.
                    for (int i=0; i<array.length(); i++) {
                        newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(array, i));
                        users.add(newuser);
                    }
                    data.setFollowers(users);
                }
                ArrayList<UserInfo> followingUsers = new ArrayList<UserInfo>();
                // The array variable is reassigned before every null check, so a missing
                // "following" array cannot carry the earlier followers array into this list.
                array =JsonUtils.getJsonArray(jsonObject, "following");
                if (array != null) {
                    for (int i=0; i<array.length(); i++) {
                        newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(array, i));
                        followingUsers.add(newuser);
                    }
                    data.setFollowing(followingUsers);
                }
                ArrayList<UserInfo> recommendedUsers = new ArrayList<UserInfo>();
                array =JsonUtils.getJsonArray(jsonObject, "recommended");
                if (array != null) {
                    for (int i=0; i<array.length(); i++) {
                        newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(array, i));
                        recommendedUsers.add(newuser);
                    }
                    data.setRecommended(recommendedUsers);
                }
                ArrayList<UserInfo> userlistUsers = new ArrayList<UserInfo>();
                array =JsonUtils.getJsonArray(jsonObject, "userlist");
                if (array != null) {
                    for (int i=0; i<array.length(); i++) {
                        newuser = UserInfo.getNewInstance(JsonUtils.getJsonObject(array, i));
                        userlistUsers.add(newuser);
                    }
                    data.setUserlist(userlistUsers);
                }
                return data;
            }
        }


    }
}
