/*
 * Holds one record read from a server JSON object, with a getter and setter for each value and a
 * nested UserOffer holder. The static getNewInstance builds a record from JSON. It reads each key
 * through JsonUtils and passes nested objects and arrays to the getNewInstance factories of
 * UserInfo, LocationType, ImageType, EventTopics, EngagedParticipant, TicketType, Schedule and
 * GroupEvent. It also stamps the local load time. Some fields are never read from JSON and only
 * change through their setters. compareTo orders records by lastupdated, newest first, so sorting
 * a list puts the latest-updated records at the front.
 */
package com.cybevio.android.datatypes;

import com.google.gson.annotations.SerializedName;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field except groupevents is package-private and has no initializer, so any value
 * getNewInstance does not assign stays 0, false or null until its setter runs. Getters hand back
 * the stored list and map references themselves, so a caller that changes a returned collection
 * changes this object's state too.
 */
public class ObjectType implements Comparable<ObjectType> {

    /**
     * getNewInstance reads every scalar in this block from the key of the same name, with three
     * exceptions. expireat, seatmap, shorturl and totalcount are never read there, so only their
     * setters give them a value. loaded_time is taken from the clock, not from the JSON.
     */
    int canpromote;
    int collectinterest;
    int collectpayment;
    int collectrsvp;
    String expireat;
    /**
     * Filled by getNewInstance with System.currentTimeMillis() at parse time. It records when this
     * copy was built on the device, in milliseconds since the epoch, not a value sent by the
     * server.
     */
    long loaded_time;
    String metatext;
    int metatexttrue;
    /**
     * Read with JsonUtils.getFloat, the only float field here; every other number is kept as int
     * or long.
     */
    float rating;
    int reviewcount;
    int saved;
    int savedcount;
    String seatmap;
    String shorturl;
    int totalcount;
    int viewscount;

    public String getSourcedisplay() {
        return sourcedisplay;
    }

    public void setSourcedisplay(String sourcedisplay) {
        this.sourcedisplay = sourcedisplay;
    }

    /**
     * Built by UserInfo.getNewInstance from the nested promoterinfo object. What this holds when
     * that key is missing depends on what that factory does with the value JsonUtils.getJsonObject
     * returns.
     */
    public UserInfo getPromoterinfo() {
        return promoterinfo;
    }

    public void setPromoterinfo(UserInfo promoterinfo) {
        this.promoterinfo = promoterinfo;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostphone() {
        return hostphone;
    }

    public void setHostphone(String hostphone) {
        this.hostphone = hostphone;
    }

    /**
     * getNewInstance has no seatmap key, so this returns null unless setSeatmap was called on this
     * instance.
     */
    public String getSeatmap() {
        return seatmap;
    }

    public void setSeatmap(String seatmap) {
        this.seatmap = seatmap;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public int getNewformat() {
        return newformat;
    }

    public void setNewformat(int newformat) {
        this.newformat = newformat;
    }

    public String getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    /**
     * Read from its own integer key, independent of the metatext string. Nothing here ties the two
     * together or checks one against the other.
     */
    public int getMetatexttrue() {
        return metatexttrue;
    }

    public void setMetatexttrue(int metatexttrue) {
        this.metatexttrue = metatexttrue;
    }

    public String getMetatext() {
        return metatext;
    }

    public void setMetatext(String metatext) {
        this.metatext = metatext;
    }

    public int getViewscount() {
        return viewscount;
    }

    public void setViewscount(int viewscount) {
        this.viewscount = viewscount;
    }

    public int getSavedcount() {
        return savedcount;
    }

    public void setSavedcount(int savedcount) {
        this.savedcount = savedcount;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }


    public long getLoaded_time() {
        return loaded_time;
    }

    public void setLoaded_time(long loaded_time) {
        this.loaded_time = loaded_time;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Like seatmap, totalcount is never read from JSON, so it stays 0 until setTotalcount runs.
     */
    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    /**
     * Not assigned by getNewInstance; null unless setShorturl was called.
     */
    public String getShorturl() {
        return shorturl;
    }

    public void setShorturl(String shorturl) {
        this.shorturl = shorturl;
    }

    public int getAbuse() {
        return abuse;
    }

    public void setAbuse(int abuse) {
        this.abuse = abuse;
    }

    public String getSharecode() {
        return sharecode;
    }

    public void setSharecode(String sharecode) {
        this.sharecode = sharecode;
    }

    public String getFlyerurl() {
        return flyerurl;
    }

    public void setFlyerurl(String flyerurl) {
        this.flyerurl = flyerurl;
    }

    /**
     * Null when the JSON had no readable topics array, because getNewInstance sets the list only
     * inside that branch. An array that is present but empty gives an empty list instead.
     */
    public ArrayList<EventTopics> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<EventTopics> topics) {
        this.topics = topics;
    }

    public int getCanpromote() {
        return canpromote;
    }

    public void setCanpromote(int canpromote) {
        this.canpromote = canpromote;
    }

    public int getPromoted() {
        return promoted;
    }

    public void setPromoted(int promoted) {
        this.promoted = promoted;
    }

    public int getSelectseats() {
        return selectseats;
    }

    public void setSelectseats(int selectseats) {
        this.selectseats = selectseats;
    }

    /**
     * Same rule as topics: null when the schedule array is absent, otherwise a list holding only
     * the entries Schedule.getNewInstance did not return null for.
     */
    public ArrayList<Schedule> getSchedule() {
        return schedule;
    }

    public void setSchedule(ArrayList<Schedule> schedule) {
        this.schedule = schedule;
    }

    /**
     * After getNewInstance this is never null; it is an empty list when the people array is
     * missing.
     */
    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    /**
     * Produced by ImageType.getNewInstance from the nested cover_image object. It is separate from
     * the coverimage string field and from the images list, and none of the three is derived from
     * another.
     */
    public ImageType getCover_image() {
        return cover_image;
    }

    public void setCover_image(ImageType cover_image) {
        this.cover_image = cover_image;
    }

    /**
     * Maps each key of the JSON tickets object to the ticket types parsed from its array. It is
     * null when there was no tickets object. A key whose value JsonUtils.getJsonArray could not
     * read as an array gets no entry at all, not an empty list.
     */
    public HashMap<String, ArrayList<TicketType>> getTickets() {
        return tickets;
    }

    public void setTickets(HashMap<String, ArrayList<TicketType>> tickets) {
        this.tickets = tickets;
    }

    /**
     * Built by LocationType.getNewInstance from the nested venueinfo object, apart from the flat
     * venue_name, address, lat and lng fields, which are read straight from the top-level JSON.
     */
    public LocationType getVenueinfo() {
        return venueinfo;
    }

    public void setVenueinfo(LocationType venueinfo) {
        this.venueinfo = venueinfo;
    }

    public String getSubcat() {
        return subcat;
    }

    public void setSubcat(String subcat) {
        this.subcat = subcat;
    }

    public String getMaincat() {
        return maincat;
    }

    public void setMaincat(String maincat) {
        this.maincat = maincat;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public String getGetdirections() {
        return getdirections;
    }

    public void setGetdirections(String getdirections) {
        this.getdirections = getdirections;
    }

    public String getOriginal_objectid() {
        return original_objectid;
    }

    public void setOriginal_objectid(String original_objectid) {
        this.original_objectid = original_objectid;
    }

    public int getCollectinterest() {
        return collectinterest;
    }

    public void setCollectinterest(int collectinterest) {
        this.collectinterest = collectinterest;
    }

    /**
     * Held as long, unlike most counters here, which are int. It is read with JsonUtils.getLong.
     */
    public long getRsvpcount() {
        return rsvpcount;
    }

    public void setRsvpcount(long rsvpcount) {
        this.rsvpcount = rsvpcount;
    }

    public String getPricestring() {
        return pricestring;
    }

    public void setPricestring(String pricestring) {
        this.pricestring = pricestring;
    }

    public String getHoststring() {
        return hoststring;
    }

    public void setHoststring(String hoststring) {
        this.hoststring = hoststring;
    }

    public String getPaymenturl() {
        return paymenturl;
    }

    public void setPaymenturl(String paymenturl) {
        this.paymenturl = paymenturl;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getExternalurl() {
        return externalurl;
    }

    public void setExternalurl(String externalurl) {
        this.externalurl = externalurl;
    }

    public String getExternalurlroot() {
        return externalurlroot;
    }

    public void setExternalurlroot(String externalurlroot) {
        this.externalurlroot = externalurlroot;
    }

    public String getExternalurltitle() {
        return externalurltitle;
    }

    public void setExternalurltitle(String externalurltitle) {
        this.externalurltitle = externalurltitle;
    }

    public String getExternalurlimage() {
        return externalurlimage;
    }

    public void setExternalurlimage(String externalurlimage) {
        this.externalurlimage = externalurlimage;
    }

    public int getCollectrsvp() {
        return collectrsvp;
    }

    public void setCollectrsvp(int collectrsvp) {
        this.collectrsvp = collectrsvp;
    }

    public int getCollectpayment() {
        return collectpayment;
    }

    public void setCollectpayment(int collectpayment) {
        this.collectpayment = collectpayment;
    }

    public String getRsvp() {
        return rsvp;
    }

    public void setRsvp(String rsvp) {
        this.rsvp = rsvp;
    }

    /**
     * The kmsdistance string and the int kms are read from two separate keys. Neither is converted
     * from the other, so they can disagree if the server sends different values.
     */
    public String getKmsdistance() {
        return kmsdistance;
    }

    public void setKmsdistance(String kmsdistance) {
        this.kmsdistance = kmsdistance;
    }

    public int getKms() {
        return kms;
    }

    public void setKms(int kms) {
        this.kms = kms;
    }

    /**
     * Core text and identity fields, all read by getNewInstance. created and lastupdated are longs
     * read with JsonUtils.getLong.
     */
    String euid;
    String type;
    String owner_userid;
    long created;
    /**
     * This is the only field compareTo reads. equals is not overridden, so two distinct objects
     * with the same lastupdated compare as 0 while staying unequal. A TreeSet or TreeMap built on
     * this ordering would keep only one of them.
     */
    long lastupdated;
    String title;
    String description;
    String name;
    int rsvpstatus;
    String addr;
    String addr_1;
    String externalurl;
    String externalurlroot;
    String externalurltitle;
    String externalurlimage;
    String eventurl;
    String rsvp;

    /**
     * maincatid is never read from JSON, while maincat is, so after parsing this returns null
     * unless setMaincatid was called.
     */
    public String getMaincatid() {
        return maincatid;
    }

    public void setMaincatid(String maincatid) {
        this.maincatid = maincatid;
    }

    /**
     * In this block only maincatid and subcatid are left unread by getNewInstance. The rest,
     * including the promoterinfo object and original_objectid, come from keys of the same name.
     */
    String maincatid;
    String maincat;
    String subcat;
    String subcatid;
    String hostname;
    String hostphone;
    UserInfo promoterinfo;
    String sourcedisplay;
    String original_objectid;

    public String getSubcatid() {
        return subcatid;
    }

    public void setSubcatid(String subcatid) {
        this.subcatid = subcatid;
    }
    /**
     * Integer flags and ids read from same-named keys. lastmessageid is a long read with
     * JsonUtils.getLong, and away is kept as a string.
     */
    int isowner;
    int loved;
    int promoted;
    long lastmessageid;
    int allowedit;
    String away;
    int mute;
    String getdirections;
    int abuse;

    /**
     * Read from the chatid key and kept separate from privatechaturl and the private chat counters
     * below.
     */
    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public int getChatcount() {
        return chatcount;
    }

    public void setChatcount(int chatcount) {
        this.chatcount = chatcount;
    }

    String chatid;
    int chatcount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    /**
     * Start and end times are kept as the raw strings the server sent. Nothing in this class
     * parses them into dates, so callers must parse before comparing.
     */
    String start_time;
    String end_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    String venue_name;
    String address;
    /**
     * Coordinates are stored as strings, not numbers, so any distance or map use must parse them
     * first and handle null or malformed values.
     */
    String lat;
    String lng;

    public int getAskprice() {
        return askprice;
    }

    public void setAskprice(int askprice) {
        this.askprice = askprice;
    }

    /**
     * askprice, kms and free are ints read with JsonUtils.getInteger.
     */
    int askprice;
    int kms;
    int free;

    public int getPriceincrement() {
        return priceincrement;
    }

    public void setPriceincrement(int priceincrement) {
        this.priceincrement = priceincrement;
    }

    /**
     * useroffer and priceincrement are never filled by getNewInstance, so they stay null and 0
     * until their setters run.
     */
    String kmsdistance;
    UserOffer useroffer;
    int priceincrement;

    public UserOffer getUseroffer() {
        return useroffer;
    }

    public void setUseroffer(UserOffer useroffer) {
        this.useroffer = useroffer;
    }

    /**
     * The private chat id and count are longs read with JsonUtils.getLong, while chatcount above
     * is an int.
     */
    public long getPrivatelastmessageid() {
        return privatelastmessageid;
    }

    public void setPrivatelastmessageid(long privatelastmessageid) {
        this.privatelastmessageid = privatelastmessageid;
    }

    public long getPrivatechatcount() {
        return privatechatcount;
    }

    public void setPrivatechatcount(long privatechatcount) {
        this.privatechatcount = privatechatcount;
    }

    public String getPrivatechaturl() {
        return privatechaturl;
    }

    public void setPrivatechaturl(String privatechaturl) {
        this.privatechaturl = privatechaturl;
    }

    long privatelastmessageid;
    long privatechatcount;
    String privatechaturl;
    /**
     * getNewInstance always sets images, to an empty list when the array is absent, so after
     * parsing it is not null.
     */
    ArrayList<ImageType> images;
    UserInfo owner_userinfo;
    /**
     * Neither value comes from JSON. They keep their defaults of 0 and false until set, and the
     * header flag has two getter and setter pairs that touch the same field.
     */
    int sectionFirstPosition;
    boolean mIsHeader;

    public int getSectionFirstPosition() {
        return sectionFirstPosition;
    }

    public void setSectionFirstPosition(int sectionFirstPosition) {
        this.sectionFirstPosition = sectionFirstPosition;
    }

    /**
     * Writes the same field as setmIsHeader, so the two setters can be used interchangeably.
     */
    public void setIsHeader(boolean isheader) {
        mIsHeader = isheader;
    }
    /**
     * Returns the same value as ismIsHeader.
     */
    public boolean isHeader() {
        return mIsHeader;
    }

    public boolean ismIsHeader() {
        return mIsHeader;
    }

    public void setmIsHeader(boolean mIsHeader) {
        this.mIsHeader = mIsHeader;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ObjectType and must be
     * created as outer.new UserOffer(). It holds three int values, and getNewInstance never
     * creates one.
     */
    public class UserOffer{
        int useroffertime;
        int userofferprice;
        int holdoffers;

        public int getHoldoffers() {
            return holdoffers;
        }

        public void setHoldoffers(int holdoffers) {
            this.holdoffers = holdoffers;
        }

        public int getUserofferprice() {
            return userofferprice;
        }

        public void setUserofferprice(int userofferprice) {
            this.userofferprice = userofferprice;
        }

        public int getUseroffertime() {
            return useroffertime;
        }

        public void setUseroffertime(int useroffertime) {
            this.useroffertime = useroffertime;
        }
    }
    /**
     * These four strings and rsvpcount are read by getNewInstance. maxofferprice is never read and
     * stays null until its setter runs.
     */
    String paymenturl;
    String shareurl;
    String hoststring;
    String pricestring;
    ArrayList<EngagedParticipant> people;
    long rsvpcount;
    /**
     * Kept as a string, not a number, so comparing offer prices needs a parse first.
     */
    String maxofferprice;

    public int getDisabled() {
        return disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    /**
     * Read from the disabled key as an int, using whatever JsonUtils.getInteger returns for a
     * missing key.
     */
    int disabled;

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getAway() {
        return away;
    }

    public void setAway(String away) {
        this.away = away;
    }

    public String getMaxofferprice() {
        return maxofferprice;
    }

    public void setMaxofferprice(String maxofferprice) {
        this.maxofferprice = maxofferprice;
    }

    /**
     * offerscount is a string, not a count type, and getNewInstance never reads it, so it is null
     * unless setOfferscount was called.
     */
    public String getOfferscount() {
        return offerscount;
    }

    public void setOfferscount(String offerscount) {
        this.offerscount = offerscount;
    }

    String offerscount;

    public int getAllowedit() {
        return allowedit;
    }

    public void setAllowedit(int allowedit) {
        this.allowedit = allowedit;
    }

    public int getPrivateevent() {
        return privateevent;
    }

    public void setPrivateevent(int privateevent) {
        this.privateevent = privateevent;
    }

    /**
     * private is a Java keyword and cannot name a field, so this Gson annotation maps the JSON key
     * "private" onto this field when Gson deserializes the class. getNewInstance reads the same
     * key by hand and does not depend on the annotation.
     */
    @SerializedName("private")
    int privateevent;

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getIsowner() {
        return isowner;
    }

    public void setIsowner(int isowner) {
        this.isowner = isowner;
    }

    public long getLastmessageid() {
        return lastmessageid;
    }

    public void setLastmessageid(long lastmessageid) {
        this.lastmessageid = lastmessageid;
    }

    public int getLovedcount() {
        return lovedcount;
    }

    public void setLovedcount(int lovedcount) {
        this.lovedcount = lovedcount;
    }

    int lovedcount;

    /**
     * loved and lovedcount are separate ints read from their own keys. Nothing here keeps the
     * count in step when loved changes through a setter.
     */
    public int getLoved() {
        return loved;
    }

    public void setLoved(int loved) {
        this.loved = loved;
    }

    // Most recently updated first
    @Override
    public int compareTo(ObjectType another) {

        // Sorts by lastupdated in descending order. With this at 200 and another at 500, the
        // result is positive, so the object updated at 500 comes first. Two objects with the
        // same lastupdated give 0.
        return (this.lastupdated < another.lastupdated) ? 1 : ((this.lastupdated == another.lastupdated) ? 0 : -1);
    }

    /**
     * eventurl, sharelink, tweetlink and directions are plain strings copied from same-named keys
     * with no checks on their format.
     */
    public String getEventurl() {
        return eventurl;
    }

    public void setEventurl(String eventurl) {
        this.eventurl = eventurl;
    }

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public String getTweetlink() {
        return tweetlink;
    }

    public void setTweetlink(String tweetlink) {
        this.tweetlink = tweetlink;
    }

    String sharelink;
    String tweetlink;


    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    String directions;



    public String getNicedate() {
        return nicedate;
    }

    public void setNicedate(String nicedate) {
        this.nicedate = nicedate;
    }

    public int getNohtml() {
        return nohtml;
    }

    public void setNohtml(int nohtml) {
        this.nohtml = nohtml;
    }

    public int getCaltrue() {
        return caltrue;
    }

    public void setCaltrue(int caltrue) {
        this.caltrue = caltrue;
    }

    public int getRsvpstatus() {
        return rsvpstatus;
    }

    public void setRsvpstatus(int rsvpstatus) {
        this.rsvpstatus = rsvpstatus;
    }

    /**
     * Display and calendar values copied as received. nohtml and caltrue are int flags, not
     * booleans.
     */
    String nicedate;
    int nohtml;
    int caltrue;
    String coverimage;
    String ticketurl;
    String image;

    public String getTicketurl() {
        return ticketurl;
    }

    public void setTicketurl(String ticketurl) {
        this.ticketurl = ticketurl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    String source;


    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


        /**
         * calstart and calend are strings read from their own keys, separate from start_time and
         * end_time.
         */
        String calstart;
        String calend;
        ArrayList<EventTopics> topics;
        ImageType cover_image;
        /**
         * This field stays null when the JSON has no tickets object, because the map is built and
         * assigned only inside that branch of getNewInstance.
         */
        HashMap<String, ArrayList<TicketType>> tickets;
        LocationType venueinfo;
    ArrayList<Schedule> schedule;

    public String getCalstart() {
        return calstart;
    }

    public void setCalstart(String calstart) {
        this.calstart = calstart;
    }

    public String getCalend() {
        return calend;
    }

    public void setCalend(String calend) {
        this.calend = calend;
    }

    /**
     * selectseats, newformat and commentcount are ints, and sharecode and flyerurl are strings,
     * all copied from same-named keys.
     */
    int selectseats;

    int newformat;
    String sharecode;
    String flyerurl;

    int commentcount;

        /**
         * Null when the groupevents array is absent, and also when it is present but empty,
         * because the setter in getNewInstance runs only inside the loop body.
         */
        public ArrayList<GroupEvent> getGroupevents() {
        return groupevents;
    }

    public void setGroupevents(ArrayList<GroupEvent> groupevents) {
        this.groupevents = groupevents;
    }

    /**
     * The only private field, so code elsewhere in the package must go through these accessors
     * rather than touch it directly.
     */
    private ArrayList<GroupEvent> groupevents;



    /**
     * Returns null for a null argument; otherwise it returns a new object. Most values are copied
     * one key at a time. Each nested object or array goes to its own factory, so a change to the
     * JSON layout for topics, images, people, tickets, schedule or groupevents needs the matching
     * loop changed too.
     */
    public static ObjectType getNewInstance(JSONObject jsonobject) {
        ObjectType objectType = null;
        // Logs on every call, including calls with null, because the log comes before the null
        // check.
        Logger.log("ObjectType", "getNewInstance");
        if (jsonobject != null) {
            objectType = new ObjectType();
            objectType.setEuid(JsonUtils.getString(jsonobject, "euid"));
            objectType.setStart_time(JsonUtils.getString(jsonobject, "start_time"));
            objectType.setEnd_time(JsonUtils.getString(jsonobject, "end_time"));
            objectType.setAddr_1(JsonUtils.getString(jsonobject, "addr_1"));
            objectType.setDisabled(JsonUtils.getInteger(jsonobject, "disabled"));
            objectType.setCreated(JsonUtils.getLong(jsonobject, "created"));
            objectType.setOwner_userid(JsonUtils.getString(jsonobject, "owner_userid"));
            objectType.setType(JsonUtils.getString(jsonobject, "type"));
            // The parsed type is always replaced by "euid"
            objectType.setType("euid");
            objectType.setDescription(JsonUtils.getString(jsonobject, "description"));
            objectType.setTitle(JsonUtils.getString(jsonobject, "title"));
            objectType.setName(JsonUtils.getString(jsonobject, "name"));
            objectType.setAddr(JsonUtils.getString(jsonobject, "addr"));
            objectType.setLastupdated(JsonUtils.getLong(jsonobject, "lastupdated"));
            objectType.setVenue_name(JsonUtils.getString(jsonobject, "venue_name"));
            objectType.setLat(JsonUtils.getString(jsonobject, "lat"));
            objectType.setLng(JsonUtils.getString(jsonobject, "lng"));
            objectType.setAskprice(JsonUtils.getInteger(jsonobject, "askprice"));
            objectType.setSelectseats(JsonUtils.getInteger(jsonobject, "selectseats"));
            objectType.setRating(JsonUtils.getFloat(jsonobject, "rating"));
            objectType.setReviewcount(JsonUtils.getInteger(jsonobject, "reviewcount"));
            objectType.setCommentcount(JsonUtils.getInteger(jsonobject, "commentcount"));
            objectType.setSourcedisplay(JsonUtils.getString(jsonobject, "sourcedisplay"));
            objectType.setHostname(JsonUtils.getString(jsonobject, "hostname"));
            objectType.setHostphone(JsonUtils.getString(jsonobject, "hostphone"));
            objectType.setCanpromote(JsonUtils.getInteger(jsonobject, "canpromote"));
            objectType.setPromoted(JsonUtils.getInteger(jsonobject, "promoted"));
            // Uses the device clock at parse time, so two parses of the same JSON give different
            // loaded_time values.
            objectType.setLoaded_time(System.currentTimeMillis());
            objectType.setMetatext(JsonUtils.getString(jsonobject, "metatext"));
            objectType.setMetatexttrue(JsonUtils.getInteger(jsonobject, "metatexttrue"));
            objectType.setSharecode(JsonUtils.getString(jsonobject, "sharecode"));
            objectType.setFlyerurl(JsonUtils.getString(jsonobject, "flyerurl"));
            // getJsonObject's result goes straight to UserInfo.getNewInstance. If that result is
            // null, what is stored depends on how the factory treats null.
            objectType.setPromoterinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonobject, "promoterinfo")));
            objectType.setFree(JsonUtils.getInteger(jsonobject, "free"));
            // The JSON key is "private", read by hand here, which is why the field is named
            // privateevent.
            objectType.setPrivateevent(JsonUtils.getInteger(jsonobject, "private"));
            objectType.setSaved(JsonUtils.getInteger(jsonobject, "saved"));
            objectType.setSavedcount(JsonUtils.getInteger(jsonobject, "savedcount"));
            objectType.setVenueinfo(LocationType.getNewInstance(JsonUtils.getJsonObject(jsonobject, "venueinfo")));
            objectType.setViewscount(JsonUtils.getInteger(jsonobject, "viewscount"));

            // One variable is reused for the topics, images, people, tickets and groupevents
            // arrays. Each use reassigns it before its null check, so no loop ever sees an array
            // left over from an earlier key.
            JSONArray jsonarray = null;
            // The list is created even when no topics array exists, but it is only attached inside
            // the branch below, so a missing key leaves the field null.
            ArrayList<EventTopics> topics = new ArrayList<EventTopics>();
            jsonarray = JsonUtils.getJsonArray(jsonobject, "topics");
            if (jsonarray != null) {

                for (int counter = 0; counter < jsonarray.length(); counter++) {
                    EventTopics topic = EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonarray, counter));
                    // Entries the factory returns null for are dropped. An array of three topics
                    // with one unreadable element gives a list of two.
                    if (topic != null) {
                        topics.add(topic);
                    }
                }
                objectType.setTopics(topics);
            }
            // Unlike topics, the images list is attached after the branch, so a missing array
            // still stores an empty list.
            ArrayList<ImageType> images = new ArrayList<ImageType>();
            jsonarray = JsonUtils.getJsonArray(jsonobject, "images");
            if (jsonarray != null) {

                for (int counter = 0; counter < jsonarray.length(); counter++) {
                    ImageType imagetype = ImageType.getNewInstance(JsonUtils.getJsonObject(jsonarray, counter));
                    if (imagetype != null) {
                        images.add(imagetype);
                    }
                }
            }
            objectType.setImages(images);
            objectType.setOwner_userinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(jsonobject, "owner_userinfo")));
            objectType.setChatid(JsonUtils.getString(jsonobject, "chatid"));
            objectType.setChatcount(JsonUtils.getInteger(jsonobject, "chatcount"));
            objectType.setLastmessageid(JsonUtils.getLong(jsonobject, "lastmessageid"));
            objectType.setAllowedit(JsonUtils.getInteger(jsonobject, "allowedit"));
            objectType.setIsowner(JsonUtils.getInteger(jsonobject, "isowner"));
            objectType.setLoved(JsonUtils.getInteger(jsonobject, "loved"));
            objectType.setLovedcount(JsonUtils.getInteger(jsonobject, "lovedcount"));
            objectType.setPrivatechaturl(JsonUtils.getString(jsonobject, "privatechaturl"));
            objectType.setPrivatelastmessageid(JsonUtils.getLong(jsonobject, "privatelastmessageid"));
            objectType.setPrivatechatcount(JsonUtils.getLong(jsonobject, "privatechatcount"));
            objectType.setAway(JsonUtils.getString(jsonobject, "away"));
            objectType.setKmsdistance(JsonUtils.getString(jsonobject, "kmsdistance"));
            objectType.setKms(JsonUtils.getInteger(jsonobject, "kms"));
            objectType.setRsvp(JsonUtils.getString(jsonobject, "rsvp"));
            objectType.setCollectrsvp(JsonUtils.getInteger(jsonobject, "collectrsvp"));
            objectType.setCollectinterest(JsonUtils.getInteger(jsonobject, "collectinterest"));
            objectType.setCollectpayment(JsonUtils.getInteger(jsonobject, "collectpayment"));
            objectType.setExternalurl(JsonUtils.getString(jsonobject, "externalurl"));
            objectType.setExternalurlroot(JsonUtils.getString(jsonobject, "externalurlroot"));
            objectType.setExternalurltitle(JsonUtils.getString(jsonobject, "externalurltitle"));
            objectType.setExternalurlimage(JsonUtils.getString(jsonobject, "externalurlimage"));
            objectType.setShareurl(JsonUtils.getString(jsonobject, "shareurl"));
            objectType.setPaymenturl(JsonUtils.getString(jsonobject, "paymenturl"));
            objectType.setHoststring(JsonUtils.getString(jsonobject, "hoststring"));
            objectType.setPricestring(JsonUtils.getString(jsonobject, "pricestring"));
            // The people list is always attached, whether or not the array exists.
            ArrayList<EngagedParticipant> people = new ArrayList<EngagedParticipant>();
            jsonarray = JsonUtils.getJsonArray(jsonobject, "people");
            if (jsonarray != null) {
                for (int counter = 0; counter < jsonarray.length(); counter++) {
                    EngagedParticipant person = EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(jsonarray, counter));
                    // Each result is added as returned, with no null filter. So the list length
                    // always equals the array length, and it can hold null elements if the factory
                    // yields them.
                    people.add(person);
                }
            }
            objectType.setPeople(people);
            objectType.setRsvpcount(JsonUtils.getLong(jsonobject, "rsvpcount"));
            objectType.setOriginal_objectid(JsonUtils.getString(jsonobject, "original_objectid"));
            objectType.setGetdirections(JsonUtils.getString(jsonobject, "getdirections"));
            objectType.setMute(JsonUtils.getInteger(jsonobject, "mute"));
            objectType.setAbuse(JsonUtils.getInteger(jsonobject, "abuse"));
            objectType.setSubcat(JsonUtils.getString(jsonobject, "subcat"));
            objectType.setMaincat(JsonUtils.getString(jsonobject, "maincat"));
            // Tickets are grouped by key, each key holding a list of ticket types
            JSONObject ticketsjsonobject = JsonUtils.getJsonObject(jsonobject, "tickets");
            if (ticketsjsonobject != null) {
                // Walks every key of the tickets object. The cast relies on org.json returning
                // string keys.
                Iterator<?> keys = ticketsjsonobject.keys();
                // A HashMap does not keep the key order of the JSON. For
                // {"vip":[...],"general":[...]}, the map holds two entries, and iterating over
                // them may visit either key first.
                HashMap<String, ArrayList<TicketType>> tickets = new HashMap<String, ArrayList<TicketType>>();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    ArrayList<TicketType> ticketslist = new ArrayList<TicketType>();
                    jsonarray = JsonUtils.getJsonArray(ticketsjsonobject, key);
                    // When a key's value cannot be read as an array, the key is left out of the
                    // map, not stored with an empty list.
                    if (jsonarray != null) {
                        for (int counter = 0; counter < jsonarray.length(); counter++) {
                            TicketType ticketType = TicketType.getNewInstance(JsonUtils.getJsonObject(jsonarray, counter));
                            // Null ticket types are skipped, so a key whose array holds only
                            // unreadable entries maps to an empty list.
                            if (ticketType != null) {
                                ticketslist.add(ticketType);
                            }
                        }
                        tickets.put(key, ticketslist);
                    }
                }
                objectType.setTickets(tickets);
            }
            // The schedule list is built and attached only when the array exists, matching the
            // topics rule.
            JSONArray schedules = JsonUtils.getJsonArray(jsonobject, "schedule");
           if (schedules != null) {
                ArrayList<Schedule> schedules_list = new ArrayList<Schedule>();
                for (int counter = 0; counter < schedules.length(); counter++) {
                    Schedule schedule = Schedule.getNewInstance(JsonUtils.getJsonObject(schedules, counter));
                    if (schedule != null) {
                        schedules_list.add(schedule);
                    }
                }
                objectType.setSchedule(schedules_list);
            }

            // A nested object that goes through ImageType.getNewInstance, the same factory used
            // for each element of images.
            objectType.setCover_image(ImageType.getNewInstance(JsonUtils.getJsonObject(jsonobject, "cover_image")));
            objectType.setNewformat(JsonUtils.getInteger(jsonobject, "newformat"));
            objectType.setSource(JsonUtils.getString(jsonobject, "source"));
            objectType.setTicketurl(JsonUtils.getString(jsonobject, "ticketurl"));
            objectType.setImage(JsonUtils.getString(jsonobject, "image"));
            objectType.setAddress(JsonUtils.getString(jsonobject, "address"));
            objectType.setCalstart(JsonUtils.getString(jsonobject, "calstart"));
            objectType.setCalend(JsonUtils.getString(jsonobject, "calend"));
            objectType.setEventurl(JsonUtils.getString(jsonobject, "eventurl"));
            objectType.setSharelink(JsonUtils.getString(jsonobject, "sharelink"));
            objectType.setTweetlink(JsonUtils.getString(jsonobject, "tweetlink"));
            objectType.setDirections(JsonUtils.getString(jsonobject, "directions"));
            objectType.setNicedate(JsonUtils.getString(jsonobject, "nicedate"));
            objectType.setNohtml(JsonUtils.getInteger(jsonobject, "nohtml"));
            objectType.setCaltrue(JsonUtils.getInteger(jsonobject, "caltrue"));
            objectType.setRsvpstatus(JsonUtils.getInteger(jsonobject, "rsvpstatus"));
            // Copies the coverimage key as a plain string, independent of the cover_image object
            // parsed above.
            objectType.setCoverimage(JsonUtils.getString(jsonobject, "coverimage"));

            // The same array variable is reused once more, now for groupevents.
            jsonarray = JsonUtils.getJsonArray(jsonobject, "groupevents");

            if(jsonarray != null){
                ArrayList<GroupEvent> groupevent = new ArrayList<GroupEvent>();

                for(int counter = 0; counter < jsonarray.length(); counter++){
                   GroupEvent event = GroupEvent.getNewInstance(JsonUtils.getJsonObject(jsonarray, counter));
                    if(event != null){
                        groupevent.add(event);
                    }
                    // The setter runs on every pass with the same list reference, so the final
                    // value is the full filtered list. With an empty array the loop never runs and
                    // groupevents stays null.
                    objectType.setGroupevents(groupevent);
                }
            }

            }
        // Null only when the argument was null; any non-null JSON object yields an instance, even
        // one with none of the expected keys.
        return objectType;
    }

    public ArrayList<ImageType> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageType> images) {
        this.images = images;
    }

    public String getEuid() {
        return euid;
    }

    /**
     * Stores its argument in euid; getNewInstance fills it from the euid key.
     */
    public void setEuid(String objectid) {
        euid = objectid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(long lastupdated) {
        this.lastupdated = lastupdated;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * No JSON key feeds expireat in getNewInstance, so this returns null unless setExpireat was
     * called.
     */
    public String getExpireat() {
        return expireat;
    }

    public void setExpireat(String expireat) {
        this.expireat = expireat;
    }

    /**
     * Returns the coordinate as the raw string stored by getNewInstance or setLat, with no numeric
     * check.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getOwner_userid() {
        return owner_userid;
    }

    public void setOwner_userid(String owner_userid) {
        this.owner_userid = owner_userid;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAddr_1() {
        return addr_1;
    }

    public void setAddr_1(String addr_1) {
        this.addr_1 = addr_1;
    }

    /**
     * Built by UserInfo.getNewInstance from the nested owner_userinfo object. It is kept apart
     * from owner_userid, and nothing checks that the two refer to the same owner.
     */
    public UserInfo getOwner_userinfo() {
        return owner_userinfo;
    }

    public void setOwner_userinfo(UserInfo owner_userinfo) {
        this.owner_userinfo = owner_userinfo;
    }

}
