/*
 * Plain holder for seven string values with a getter and a setter for each. It does no parsing or
 * checking, so every field stays null until its setter is called, and a setter may store null.
 */
package com.cybevio.android.datatypes;

public class GetUploadUrlsData {

    String message;
    /**
     * A String field; no conversion to or from JSON happens in this class.
     */
    String object;
    String contactuploadurl;
    String sharelink;
    String selectseaturl;
    String profile;
    String seatmapurl;

    public String getProfile() {
        return profile;
    }

    public String getSeatmapurl() {
        return seatmapurl;
    }

    public void setSeatmapurl(String seatmapurl) {
        this.seatmapurl = seatmapurl;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getContactuploadurl() {
        return contactuploadurl;
    }

    public void setContactuploadurl(String contactuploadurl) {
        this.contactuploadurl = contactuploadurl;
    }

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public String getSelectseaturl() {
        return selectseaturl;
    }

    public void setSelectseaturl(String selectseaturl) {
        this.selectseaturl = selectseaturl;
    }
}
