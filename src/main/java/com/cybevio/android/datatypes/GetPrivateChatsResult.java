/*
 * Parses the private-chat list response. getNewInstance reads status and error into the fields
 * inherited from ApiStatus and passes "data" to GetPrivateChatsResultData, which reads totalcount
 * and next and builds a ChatType for each "chatlist" element. ChatType.getNewInstance fills its
 * scalar fields, a ChatInfo taken from the "userinfo" key, an ImageType from "image" and a list of
 * UserInfo participants. Each level returns null for a null JSON object, and that null is stored
 * in the parent's field.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivateChatsResult extends ApiStatus {

    GetPrivateChatsResultData data;

    public GetPrivateChatsResultData getData() {
        return data;
    }

    public void setData(GetPrivateChatsResultData data) {
        this.data = data;
    }

    /**
     * JSONException from the JSONObject constructor propagates to the caller when output is not a
     * JSON object.
     */
    public static GetPrivateChatsResult getNewInstance(String output) throws JSONException {
        JSONObject object = new JSONObject(output);
        GetPrivateChatsResult res = new GetPrivateChatsResult();
        res.setStatus(JsonUtils.getString(object, "status"));
        res.setError(JsonUtils.getString(object, "error"));

        /*However the children need to be parsed with the child class data types,
         * otherwise onwards the fields/values won't be parsed at all. */
        res.setData(GetPrivateChatsResultData.getNewInstance(JsonUtils.getJsonObject(object, "data")));

        return res;
    }

    /**
     * Holds the counts and the chat list. chatlist stays null unless JsonUtils.getJsonArray
     * returns an array for "chatlist".
     */
    public static class GetPrivateChatsResultData {
        int totalcount;
        int next;
        ArrayList<ChatType> chatlist;

        public ArrayList<ChatType> getChatlist() {
            return chatlist;
        }

        public void setChatlist(ArrayList<ChatType> chatlist) {
            this.chatlist = chatlist;
        }

        public static GetPrivateChatsResultData getNewInstance(JSONObject obj) {

            GetPrivateChatsResultData d = null;

            if(obj == null) {
                return null;
            } else {

                d = new GetPrivateChatsResultData();

                d.setTotalcount(JsonUtils.getInteger(obj, "totalcount"));
                d.setNext(JsonUtils.getInteger(obj, "next"));

                // The list is allocated before the array lookup but attached only when the array
                // is non-null, so an absent array leaves chatlist null rather than empty.
                ArrayList<ChatType> matchArrayList = new ArrayList<ChatType>();

                JSONArray matches = JsonUtils.getJsonArray(obj, "chatlist");
                if(matches != null) {
                    // No null check comes before add, so a null returned by
                    // ChatType.getNewInstance is kept as a null entry; code that iterates chatlist
                    // must handle nulls.
                    for (int i = 0; i < matches.length(); i++) {
                        ChatType match = ChatType.getNewInstance(JsonUtils.getJsonObject(matches,i));
                        matchArrayList.add(match);
                    }
                    d.setChatlist(matchArrayList);
                }
            }
            return d;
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
    }


    /**
     * One chat entry. datainfo is filled from the JSON key "userinfo", and paid uses
     * Integer.MIN_VALUE to mark that the key was absent.
     */
    public static class ChatType {
        String datatype;
        ChatInfo datainfo;
        ArrayList<UserInfo> participants;
        String message;
        ImageType image;
        long time;
        int success;
        int paid;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public ImageType getImage() {
            return image;
        }

        public void setImage(ImageType image) {
            this.image = image;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }

        public int getPaid() {
            return paid;
        }

        public void setPaid(int paid) {
            this.paid = paid;
        }

        /**
         * Builds one ChatType from a JSON object, or returns null for a null object. Each nested
         * value (ChatInfo, UserInfo, ImageType) comes from that type's own getNewInstance and may
         * be null.
         */
        public static ChatType getNewInstance(JSONObject obj) {
            ChatType d = null;

            if(obj == null) {
                return null;
            } else {

                d = new ChatType();

                d.setDatatype(JsonUtils.getString(obj, "datatype"));
                d.setDatainfo(ChatInfo.getNewInstance(JsonUtils.getJsonObject(obj, "userinfo")));

                // obj.has separates an absent key from any stored value. A payload with "paid": 0
                // gives 0, while one without the key gives Integer.MIN_VALUE (-2147483648), so
                // callers compare against that sentinel rather than 0.
                if(obj.has("paid")) {
                    d.setPaid(JsonUtils.getInteger(obj, "paid"));
                } else {
                    d.setPaid(Integer.MIN_VALUE);
                }

                d.setSuccess(JsonUtils.getInteger(obj,"success"));

                ArrayList<UserInfo> dealArrayList = new ArrayList<UserInfo>();

                JSONArray deals = JsonUtils.getJsonArray(obj,"participants");

                // participants is null when the array lookup returns null and a list otherwise. As
                // with chatlist, each UserInfo result is added even when it is null.
                if(deals==null) {
                    d.setParticipants(null);
                } else {
                    for (int i = 0; i < deals.length(); i++) {
                        dealArrayList.add(UserInfo.getNewInstance(JsonUtils.getJsonObject(deals,i)));
                    }
                    d.setParticipants(dealArrayList);
                }

                d.setMessage(JsonUtils.getString(obj, "message"));
                d.setImage(ImageType.getNewInstance(JsonUtils.getJsonObject(obj, "image")));
                d.setTime(JsonUtils.getLong(obj, "time"));
            }

            return d;
        }

        public ChatInfo getDatainfo() {
            return datainfo;
        }

        public void setDatainfo(ChatInfo datainfo) {
            this.datainfo = datainfo;
        }

        public ArrayList<UserInfo> getParticipants() {
            return participants;
        }

        public void setParticipants(ArrayList<UserInfo> participants) {
            this.participants = participants;
        }

        public String getDatatype() {
            return datatype;
        }

        public void setDatatype(String datatype) {
            this.datatype = datatype;
        }
    }
}
