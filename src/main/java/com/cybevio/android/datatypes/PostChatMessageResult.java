package com.cybevio.android.datatypes;

/**
 * Reply of postChat and postComment, read by Gson: the conversation's new totalcount under
 * "data".
 */
public class PostChatMessageResult extends ApiStatus {
    CommentInfo data;

    public CommentInfo getData() {
        return data;
    }
}
