/*
 * Wraps a single comment total read from the "totalcount" key of a JSON object.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class CommentInfo {

    int totalcount;

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    /**
     * Returns null for a null object, so callers must null-check before reading the count.
     */
    public static CommentInfo getNewInstance(JSONObject jsonObject) {

        if(jsonObject == null)
            return null;
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setTotalcount(JsonUtils.getInteger(jsonObject,"totalcount"));

        return commentInfo;
    }
}
