package com.cybevio.android.datatypes;

/**
 * Reply of getCommentCount and getChatMessageCount, read by Gson.
 */
public class GetChatLastMessageIdResult extends ApiStatus {
    GetChatLastMessageIdResultData data;

    public GetChatLastMessageIdResultData getData() {
        return data;
    }

    /**
     * totalcount as in CommentInfo, plus the chat count and the id of the last message.
     */
    public static class GetChatLastMessageIdResultData extends CommentInfo {
        int chatcount;
        long lastmessageid;

        public int getChatcount() {
            return chatcount;
        }

        public long getLastmessageid() {
            return lastmessageid;
        }
    }
}
