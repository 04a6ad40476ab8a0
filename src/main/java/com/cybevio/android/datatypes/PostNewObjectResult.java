package com.cybevio.android.datatypes;

/**
 * Reply of postEvent and editEvent, read by Gson: a message for the user under "data".
 */
public class PostNewObjectResult extends ApiStatus {
    PostNewObjectResultData data;

    public PostNewObjectResultData getData() {
        return data;
    }

    public static class PostNewObjectResultData {
        String message;

        public String getMessage() {
            return message;
        }
    }
}
