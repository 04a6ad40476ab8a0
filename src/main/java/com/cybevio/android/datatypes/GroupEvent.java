/*
 * Holds one event's details as read from a JSON object: times, venue, links, booking options,
 * calendar values, saved and view counters, and a nested LocationType for the venue.
 * getNewInstance copies each JSON key into its field through the setters and returns null for a
 * null input. Fields that getNewInstance does not read, such as the chat ones and group_id, hold
 * values only when a caller sets them. The nested LocationType is Serializable too, so a whole
 * event can be serialized.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable with no explicit serialVersionUID, so the JVM derives one from the class shape;
 * adding or removing fields changes it, and instances stored with the old shape will no longer
 * deserialize.
 */
public class GroupEvent implements Serializable{

    /**
     * Not set by getNewInstance, which fills address from the "address" key instead; addr holds a
     * value only through setAddr.
     */
    String addr;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * Built from the nested "venueinfo" object; it is null whenever LocationType.getNewInstance
     * receives null.
     */
    LocationType venueinfo;

    public LocationType getVenueinfo() {
        return venueinfo;
    }

    public void setVenueinfo(LocationType venueinfo) {
        this.venueinfo = venueinfo;
    }

    /**
     * Returns null for a null input. Otherwise every value is read by key through JsonUtils, so a
     * missing key yields whatever JsonUtils returns for that type, and the method declares no
     * checked exception.
     */
    public static GroupEvent getNewInstance(JSONObject jsonObject){
        if (jsonObject == null) {
            return null;
        }
        else {
            GroupEvent groupEvent = new GroupEvent();
            groupEvent.setStart_time(JsonUtils.getString(jsonObject,"start_time"));
            groupEvent.setEnd_time(JsonUtils.getString(jsonObject, "end_time"));
            groupEvent.setRsvpstatus(JsonUtils.getInteger(jsonObject, "rsvpstatus"));
            groupEvent.setVenue_name(JsonUtils.getString(jsonObject, "venue_name"));
            groupEvent.setTicketurl(JsonUtils.getString(jsonObject, "ticketurl"));
            groupEvent.setGcallink(JsonUtils.getString(jsonObject, "gcalllink"));
            groupEvent.setDirections(JsonUtils.getString(jsonObject, "directions"));
            groupEvent.setCalend(JsonUtils.getString(jsonObject, "calend"));
            groupEvent.setCalstart(JsonUtils.getString(jsonObject, "calstart"));
            groupEvent.setCalid(JsonUtils.getLong(jsonObject, "calid"));
            groupEvent.setEuid(JsonUtils.getString(jsonObject, "euid"));
            groupEvent.setName(JsonUtils.getString(jsonObject, "name"));
            groupEvent.setSource(JsonUtils.getString(jsonObject,"source"));
            groupEvent.setSaved(JsonUtils.getInteger(jsonObject, "saved"));
            groupEvent.setSavedcount(JsonUtils.getInteger(jsonObject, "savedcount"));
            groupEvent.setViewscount(JsonUtils.getInteger(jsonObject, "viewscount"));
            groupEvent.setTweetlink(JsonUtils.getString(jsonObject, "tweetlink"));
            groupEvent.setSharelink(JsonUtils.getString(jsonObject, "sharelink"));
            // The JSON key is "cover_image", with an underscore, while the field and setter are
            // coverimage; renaming either side must keep this key.
            groupEvent.setCoverimage(JsonUtils.getString(jsonObject, "cover_image"));
            groupEvent.setRsvpstatus(JsonUtils.getInteger(jsonObject, "rsvpstatus"));
            groupEvent.setBooktrue(JsonUtils.getInteger(jsonObject, "booktrue"));
            groupEvent.setBooklabel(JsonUtils.getString(jsonObject, "booklabel"));
            groupEvent.setBooklink(JsonUtils.getString(jsonObject, "booklink"));
            groupEvent.setBookwebview(JsonUtils.getInteger(jsonObject, "bookwebview"));
            groupEvent.setAddress(JsonUtils.getString(jsonObject, "address"));
            // A missing venueinfo leaves that field null, while the flat venue_name and address
            // fields are still filled from the top level.
            groupEvent.setVenueinfo(LocationType.getNewInstance(JsonUtils.getJsonObject(jsonObject, "venueinfo")));
            return groupEvent;

        }

    }

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Flags and counts such as booktrue, bookwebview, saved and rsvpstatus are plain int and
     * default to 0 when not set, whereas the Long fields default to null.
     */
    private int booktrue;

    public int getBooktrue() {
        return booktrue;
    }

    public void setBooktrue(int booktrue) {
        this.booktrue = booktrue;
    }

    private String booklabel;

    public String getBooklabel() {
        return booklabel;
    }

    public void setBooklabel(String booklabel) {
        this.booklabel = booklabel;
    }

    private String booklink;

    public String getBooklink() {
        return booklink;
    }

    public void setBooklink(String booklink) {
        this.booklink = booklink;
    }

    private int bookwebview;

    public int getBookwebview() {
        return bookwebview;
    }

    public void setBookwebview(int bookwebview) {
        this.bookwebview = bookwebview;
    }

    int rsvpstatus;

    public int getRsvpstatus() {
        return rsvpstatus;
    }

    public void setRsvpstatus(int rsvpstatus) {
        this.rsvpstatus = rsvpstatus;
    }

    String coverimage;

    public String getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    int input;

    public int getInput() {
        return input;
    }

    public void setInput(int input) {
        this.input = input;
    }

    String chatapplink;

    public String getChatapplink() {
        return chatapplink;
    }

    public void setChatapplink(String chatapplink) {
        this.chatapplink = chatapplink;
    }

    String chaturl;

    public String getChaturl() {
        return chaturl;
    }

    public void setChaturl(String chaturl) {
        this.chaturl = chaturl;
    }

    int chatcount;

    public int getChatcount() {
        return chatcount;
    }

    public void setChatcount(int chatcount) {
        this.chatcount = chatcount;
    }

    String chatlink;

    public String getChatlink() {
        return chatlink;
    }

    public void setChatlink(String chatlink) {
        this.chatlink = chatlink;
    }

    int viewscount;

    public int getViewscount() {
        return viewscount;
    }

    public void setViewscount(int viewscount) {
        this.viewscount = viewscount;
    }

    String tweetlink;

    public String getTweetlink() {
        return tweetlink;
    }

    public void setTweetlink(String tweetlink) {
        this.tweetlink = tweetlink;
    }

    String sharelink;

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    /**
     * viewscount and savedcount are read from their own keys, and nothing here changes them when
     * saved changes, so a caller that toggles saved must adjust savedcount itself.
     */
    int savedcount;

    public int getSavedcount() {
        return savedcount;
    }

    public void setSavedcount(int savedcount) {
        this.savedcount = savedcount;
    }

    int saved;

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    /**
     * start_time, end_time, calstart and calend stay as the raw strings from JSON; no date parsing
     * happens here, so callers must parse them in whatever format arrives.
     */
    String start_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    String end_time;

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    String venue_name;

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    String ticketurl;

    public String getTicketurl() {
        return ticketurl;
    }

    public void setTicketurl(String ticketurl) {
        this.ticketurl = ticketurl;
    }

    String gcallink;

    public String getGcallink() {
        return gcallink;
    }

    public void setGcallink(String gcallink) {
        this.gcallink = gcallink;
    }

    String directions;

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    String calstart;

    public String getCalstart() {
        return calstart;
    }

    public void setCalstart(String calstart) {
        this.calstart = calstart;
    }

    String calend;

    public String getCalend() {
        return calend;
    }

    public void setCalend(String calend) {
        this.calend = calend;
    }

    /**
     * caltrue, calid and group_id are boxed Long values and can be null, so unboxing one into a
     * long without a null check throws NullPointerException.
     */
    Long caltrue;

    public Long getCaltrue() {
        return caltrue;
    }

    public void setCaltrue(Long caltrue) {
        this.caltrue = caltrue;
    }

    Long calid;

    public Long getCalid() {
        return calid;
    }

    public void setCalid(Long calid) {
        this.calid = calid;
    }

    String euid;

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    String event_id;


    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    String eventurl;

    public String getEventurl() {
        return eventurl;
    }

    public void setEventurl(String eventurl) {
        this.eventurl = eventurl;
    }

    String descriptionsummary;

    public String getDescriptionsummary() {
        return descriptionsummary;
    }

    public void setDescriptionsummary(String descriptionsummary) {
        this.descriptionsummary = descriptionsummary;
    }

    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    Long group_id;

    public Long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Long group_id) {
        this.group_id = group_id;
    }

    String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }




}
