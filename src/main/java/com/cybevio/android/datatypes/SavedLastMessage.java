/*
 * Holds the summary of one conversation: unread and total counts, the last message text and id, a
 * time, a UserInfo and an image. It has no JSON factory, so callers fill it through the setters.
 * Every field keeps its Java default, 0 or null, until set.
 */
package com.cybevio.android.datatypes;

public class SavedLastMessage {
    /**
     * Counts and ids are longs, so values beyond the int range fit without overflow.
     */
    long unread;
    String lastmessage;
    long lastmessageid;
    long totalmessage;
    long time;
    UserInfo userinfo;
    public long getUnread() {
        return unread;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public long getLastmessageid() {
        return lastmessageid;
    }

    public void setLastmessageid(long lastmessageid) {
        this.lastmessageid = lastmessageid;
    }

    public long getTotalmessage() {
        return totalmessage;
    }

    public void setTotalmessage(long totalmessage) {
        this.totalmessage = totalmessage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public ImageType getImage() {
        return image;
    }

    public void setImage(ImageType image) {
        this.image = image;
    }

    /**
     * Declared after its accessors, which still refer to it because field order does not matter in
     * Java.
     */
    ImageType image;
}
