/*
 * Turns a JSON response string into a chat result holding status and error text and a data
 * payload. The static factory parses the outer object and hands its "data" object to the nested
 * payload factory. That factory reads "commentinfo" and then merges the "comments" and
 * "chatmessages" arrays into one list of ChatMessage entries. Unlike the sibling result classes,
 * it keeps its own status and error fields rather than inheriting them.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatMessagesResult{
    String status;
    String error;
    GetChatMessagesResultData data;

    public GetChatMessagesResultData getData() {
        return data;
    }

    public void setData(GetChatMessagesResultData data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Throws JSONException when output is not a JSON object. When JsonUtils yields null for
     * "data", the payload factory returns null, so getData() is null while status and error are
     * still filled.
     */
    public static GetChatMessagesResult getNewInstance(String output) throws JSONException {
        JSONObject mainnode = new JSONObject(output);

        GetChatMessagesResult result = new GetChatMessagesResult();

        result.setError(JsonUtils.getString(mainnode,"error"));
        result.setStatus(JsonUtils.getString(mainnode,"status"));
        result.setData(GetChatMessagesResultData.getNewInstance(JsonUtils.getJsonObject(mainnode,"data")));

        return result;
    }
    public static class GetChatMessagesResultData{
        CommentInfo commentInfo;
        ArrayList<ChatMessage> comments;

        /**
         * Returns the same list reference as getComments(), so changes made through either getter
         * are visible through both.
         */
        public ArrayList<ChatMessage> getData() {
            return comments;
        }

        public ArrayList<ChatMessage> getComments() {
            return comments;
        }

        public void setComments(ArrayList<ChatMessage> comments) {
            this.comments = comments;
        }

        public CommentInfo getCommentInfo() {
            return commentInfo;
        }

        public void setCommentInfo(CommentInfo commentInfo) {
            this.commentInfo = commentInfo;
        }

        /**
         * A null node gives a null payload rather than an empty one, so callers must null-check
         * getData() before reading it.
         */
        public static GetChatMessagesResultData getNewInstance(JSONObject datanode){
            if (datanode == null){
                return null;
            }

            GetChatMessagesResultData data = new GetChatMessagesResultData();

            data.setCommentInfo(CommentInfo.getNewInstance(JsonUtils.getJsonObject(datanode,"commentinfo")));

            @SuppressWarnings("SpellCheckingInspection") JSONArray commentsnode = JsonUtils.getJsonArray(datanode,"comments");
            // One list collects both arrays in order, comments first. For example, 2 comments and
            // 3 chat messages give 5 entries, with the comments at indices 0 and 1. If neither
            // array is present, setComments is never called and getComments() returns null.
            ArrayList<ChatMessage> datalist = new ArrayList<>();

            if (commentsnode != null){
                for(int i = 0; i < commentsnode.length();i++){
                    // Each parsed element is added as returned, with no null check, so the list
                    // length always equals the array length.
                    ChatMessage newchat = ChatMessage.getNewInstance(JsonUtils.getJsonObject(commentsnode,i));
                    datalist.add(newchat);
                }

                data.setComments(datalist);
            }

            // chat messages are appended to the same list as the comments
            @SuppressWarnings("SpellCheckingInspection") JSONArray chatsnode = JsonUtils.getJsonArray(datanode,"chatmessages");

            if (chatsnode != null){
                for(int i = 0; i < chatsnode.length(); i++){
                    ChatMessage newchat = ChatMessage.getNewInstance(JsonUtils.getJsonObject(chatsnode,i));
                    datalist.add(newchat);
                }

                // Passes the same list object that may already be set, so calling the setter a
                // second time changes nothing when both arrays exist.
                data.setComments(datalist);
            }

            return data;
        }
    }
}
