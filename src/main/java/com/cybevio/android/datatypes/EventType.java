/*
 * Holds one event decoded from a JSON object by Gson, with a getter and setter per field and no
 * logic beyond storing and returning values. Fields marked @Expose take part in mapping when Gson
 * is built to honour that annotation. @SerializedName binds snake-case keys such as event_id to
 * camel-case fields. Fields without @Expose are then skipped and keep their defaults until a
 * setter writes them. Most values stay as the raw strings the JSON carries; int indicators read 0
 * when a key is absent, while lat, lng and promoted are boxed and read null. Two accessor pairs,
 * getTempsave/setTempsave and getTempSaved/setTempSaved, share one field.
 */
package com.cybevio.android.datatypes;

import android.nfc.Tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * EventType is created from the json results provided by the REST API.
 */
public class EventType {

    /**
     * Static, so Gson leaves it out of mapping by default; it holds the simple class name,
     * "EventType", and getTag returns it.
     */
    static final String TAG = EventType.class.getSimpleName();

    @Expose
    private String address;
    @Expose
    private String description;
    @Expose
    private String type;
    @Expose
    private String artist;
    /**
     * Bound to the JSON key event_id by the annotation, so the Java name can change without
     * affecting parsing, but the annotation value must keep matching the key.
     */
    @Expose
    @SerializedName("event_id")
    private String eventId;
    /**
     * Annotations may appear in either order; clusterId still maps to cluster_id exactly like
     * eventId maps to event_id.
     */
    @SerializedName("cluster_id")
    @Expose
    private String clusterId;
    @Expose
    @SerializedName("cover_id")
    private String coverId;
    @Expose
    private String cover;
    /**
     * Read from the JSON key city_name whatever the field is called; getCity_ame and setCity_ame
     * are its only accessors, and renaming the field leaves the key unchanged.
     */
    @SerializedName("city_name")
    @Expose
    private String city_ame;
    /**
     * From festivals through curated, each category value is kept as the string the JSON sends,
     * with no conversion or validation; any meaning is applied by callers.
     */
    @Expose
    private String festivals;
    @Expose
    private String music;
    @Expose
    private String party;
    @Expose
    private String comedy;
    @Expose
    private String movie;
    @Expose
    private String theatre;
    @Expose
    private String arts;
    @Expose
    private String sports;
    @Expose
    private String health;
    @Expose
    private String adventure;
    @Expose
    private String technology;
    @Expose
    private String conferences;
    @Expose
    private String workshops;
    @Expose
    private String expo;
    @Expose
    private String startups;
    @Expose
    private String kids;
    @Expose
    private String tourism;
    @Expose
    private String political;
    @Expose
    private String social;
    @Expose
    private String curated;
    private String free;
    /**
     * Boxed Double so a missing coordinate reads as null rather than 0.0; callers that unbox it
     * into a double must check for null first or get a NullPointerException.
     */
    @Expose
    private Double lat;
    @Expose
    private Double lng;
    /**
     * distance and kms are kept as strings; nothing here converts between them or computes one
     * from lat and lng.
     */
    @Expose
    private String distance;
    @Expose
    private String kms;
    /**
     * tomorrow, thisweekend and nextweekend are stored as received strings; the class does not
     * compute them from any of the time fields.
     */
    @Expose
    private String tomorrow;
    @Expose
    private String thisweekend;
    @Expose
    private String nextweekend;
    @SerializedName("group_id")
    @Expose
    private String groupId;
    /**
     * Kept as a string, so any test on its content must compare text rather than a boolean.
     */
    @Expose
    private String blocked;
    /**
     * intstart, intend, timestart and timeend are strings, so any numeric or time comparison needs
     * the caller to parse them first.
     */
    @Expose
    private String intstart;
    @Expose
    private String intend;
    @Expose
    private String timestart;
    @Expose
    private String timeend;
    /**
     * start_time, end_time, raw_start_time and raw_end_time each land in their own field; none is
     * derived from another here, so they can disagree if the JSON does.
     */
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @Expose
    private String eid;
    @Expose
    private String name;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @Expose
    private String starts;
    @Expose
    private String ends;
    @SerializedName("time_string")
    @Expose
    private String timeString;
    /**
     * The URL and link strings from here on are stored unchecked; a missing key leaves the field
     * null.
     */
    @Expose
    private String ticketurl;
    @Expose
    private String image;
    @Expose
    private String euid;
    @SerializedName("raw_start_time")
    @Expose
    private String rawStartTime;
    @SerializedName("raw_end_time")
    @Expose
    private String rawEndTime;
    /**
     * Primitive int, so an absent key leaves 0 and a sent 0 look the same; this holds for every
     * int field in the class, such as promotedtrue, artisttrue, shortlisted and caltrue.
     */
    @Expose
    private int nohtml;
    @Expose
    private String calstart;
    @Expose
    private String calend;
    @Expose
    private String eventurl;
    @Expose
    private String weburl;
    @Expose
    private String sharelink;
    @Expose
    private String baseurl;
    @Expose
    private String tweetlink;
    @Expose
    private String emaillink;
    @Expose
    private String gcallink;
    @Expose
    private String icallink;
    @Expose
    private String fblink;
    /**
     * Boxed Boolean with three states: true, false, or null when the key is missing; it is
     * independent of the int promotedtrue, and neither is derived from the other.
     */
    @Expose
    private Boolean promoted;
    @Expose
    private int promotedtrue;
    @Expose
    private String directions;
    @Expose
    private String artistsummary;
    @Expose
    private String source;
    @Expose
    private int artisttrue;
    @Expose
    private int shortlisted;
    @Expose
    private int caltrue;

    // Book now button
    private int booktrue;
    private String booklink;
    private String booklabel;
    private int bookwebview;

    String chatapplink;
    String chatlink;
    int input;
    int chatcount;

    /**
     * Private and not exposed, so it is null until setChaturl runs.
     */
    private String chaturl;

    public int getInput() {
        return input;
    }

    public void setInput(int input) {
        this.input = input;
    }

    public String getChatlink() {
        return chatlink;
    }

    public void setChatlink(String chatlink) {
        this.chatlink = chatlink;
    }

    public String getChatapplink() {
        return chatapplink;
    }

    public void setChatapplink(String chatapplink) {
        this.chatapplink = chatapplink;
    }

    public int getChatcount() {
        return chatcount;
    }

    public void setChatcount(int chatcount) {
        this.chatcount = chatcount;
    }

    public String getChaturl() {
        return chaturl;
    }

    public void setChaturl(String chaturl) {
        this.chaturl = chaturl;
    }

    /**
     * Not mapped from JSON; both accessor pairs, getTempsave/setTempsave here and
     * getTempSaved/setTempSaved at the end, act on this one field, so a write through either is
     * seen by the other.
     */
    int tempsave;
    public int getTempsave() {
        return tempsave;
    }
    public void setTempsave(int tempsave) {
        this.tempsave = tempsave;
    }


    /**
     * Static accessor, callable without an instance; it returns the same TAG string for every
     * event.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Not exposed and not initialised, so it is null until setGroupevents runs; the setter stores
     * the given list reference itself, so later changes to that list show through getGroupevents.
     */
    private ArrayList<GroupEvent> groupevents;

    public ArrayList<GroupEvent> getGroupevents() {
        return groupevents;
    }

    public void setGroupevents(ArrayList<GroupEvent> groupevents) {
        this.groupevents = groupevents;
    }

    /**
     * Same as groupevents: null until setTopics stores a list, and the stored reference is shared
     * with the caller.
     */
    private ArrayList<EventTopics> topics;

    public ArrayList<EventTopics> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<EventTopics> topics) {
        this.topics = topics;
    }

    private String venue_name;
    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }
    /**
     * Returns the value read from the city_name key, or null when that key was absent.
     */
    public String getCity_ame() {
        return city_ame;
    }
    public void setCity_ame(String city_ame) {
        this.city_ame = city_ame;
    }


    public int getBooktrue() {
        return booktrue;
    }

    public void setBooktrue(int booktrue) {
        this.booktrue = booktrue;
    }

    public String getBooklabel() {
        return booklabel;
    }

    public void setBooklabel(String booklabel) {
        this.booklabel = booklabel;
    }

    public String getBooklink() {
        return booklink;
    }

    public void setBooklink(String booklink) {
        this.booklink = booklink;
    }

    public int getBookwebview() {
        return bookwebview;
    }

    public void setBookwebview(int bookwebview) {
        this.bookwebview = bookwebview;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    /**
     * May return null when the JSON had no lat key.
     */
    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * May return null when the JSON had no lng key.
     */
    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Returns the text as received; no units are added or stripped.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getKms() {
        return kms;
    }

    public void setKms(String kms) {
        this.kms = kms;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(String tomorrow) {
        this.tomorrow = tomorrow;
    }

    public String getThisweekend() {
        return thisweekend;
    }

    public void setThisweekend(String thisweekend) {
        this.thisweekend = thisweekend;
    }

    public String getNextweekend() {
        return nextweekend;
    }

    public void setNextweekend(String nextweekend) {
        this.nextweekend = nextweekend;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverId() {
        return coverId;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public String getFestivals() {
        return festivals;
    }

    public void setFestivals(String festivals) {
        this.festivals = festivals;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public String getComedy() {
        return comedy;
    }

    public void setComedy(String comedy) {
        this.comedy = comedy;
    }

    public String getMovie() {
        return movie;
    }

    public void setMovie(String movie) {
        this.movie = movie;
    }

    public String getTheatre() {
        return theatre;
    }

    public void setTheatre(String theatre) {
        this.theatre = theatre;
    }

    public String getArts() {
        return arts;
    }

    public void setArts(String arts) {
        this.arts = arts;
    }

    public String getSports() {
        return sports;
    }

    public void setSports(String sports) {
        this.sports = sports;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getAdventure() {
        return adventure;
    }

    public void setAdventure(String adventure) {
        this.adventure = adventure;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getConferences() {
        return conferences;
    }

    public void setConferences(String conferences) {
        this.conferences = conferences;
    }

    public String getWorkshops() {
        return workshops;
    }

    public void setWorkshops(String workshops) {
        this.workshops = workshops;
    }

    public String getExpo() {
        return expo;
    }

    public void setExpo(String expo) {
        this.expo = expo;
    }

    public String getStartups() {
        return startups;
    }

    public void setStartups(String startups) {
        this.startups = startups;
    }

    public String getKids() {
        return kids;
    }

    public void setKids(String kids) {
        this.kids = kids;
    }

    public String getTourism() {
        return tourism;
    }

    public void setTourism(String tourism) {
        this.tourism = tourism;
    }

    public String getPolitical() {
        return political;
    }

    public void setPolitical(String political) {
        this.political = political;
    }

    public String getSocial() {
        return social;
    }

    public void setSocial(String social) {
        this.social = social;
    }

    public String getCurated() {
        return curated;
    }

    public void setCurated(String curated) {
        this.curated = curated;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBlocked() {
        return blocked;
    }

    public void setBlocked(String blocked) {
        this.blocked = blocked;
    }

    public String getIntstart() {
        return intstart;
    }

    public void setIntstart(String intstart) {
        this.intstart = intstart;
    }

    public String getIntend() {
        return intend;
    }

    public void setIntend(String intend) {
        this.intend = intend;
    }

    public String getTimestart() {
        return timestart;
    }

    public void setTimestart(String timestart) {
        this.timestart = timestart;
    }

    public String getTimeend() {
        return timeend;
    }

    public void setTimeend(String timeend) {
        this.timeend = timeend;
    }

    /**
     * Returns the start_time value untouched; rawStartTime and timestart are separate fields with
     * their own accessors.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStarts() {
        return starts;
    }

    public void setStarts(String starts) {
        this.starts = starts;
    }

    public String getEnds() {
        return ends;
    }

    public void setEnds(String ends) {
        this.ends = ends;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getTicketurl() {
        return ticketurl;
    }

    public void setTicketurl(String ticketurl) {
        this.ticketurl = ticketurl;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRawStartTime() {
        return rawStartTime;
    }

    public void setRawStartTime(String rawStartTime) {
        this.rawStartTime = rawStartTime;
    }

    public String getRawEndTime() {
        return rawEndTime;
    }

    public void setRawEndTime(String rawEndTime) {
        this.rawEndTime = rawEndTime;
    }

    public int getNohtml() {
        return nohtml;
    }

    public void setNohtml(int nohtml) {
        this.nohtml = nohtml;
    }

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

    public String getEventurl() {
        return eventurl;
    }

    public void setEventurl(String eventurl) {
        this.eventurl = eventurl;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getSharelink() {
        return sharelink;
    }

    public void setSharelink(String sharelink) {
        this.sharelink = sharelink;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public String getTweetlink() {
        return tweetlink;
    }

    public void setTweetlink(String tweetlink) {
        this.tweetlink = tweetlink;
    }

    public String getEmaillink() {
        return emaillink;
    }

    public void setEmaillink(String emaillink) {
        this.emaillink = emaillink;
    }

    public String getGcallink() {
        return gcallink;
    }

    public void setGcallink(String gcallink) {
        this.gcallink = gcallink;
    }

    public String getIcallink() {
        return icallink;
    }

    public void setIcallink(String icallink) {
        this.icallink = icallink;
    }

    public String getFblink() {
        return fblink;
    }

    public void setFblink(String fblink) {
        this.fblink = fblink;
    }

    /**
     * Returns null when the JSON had no promoted key, so comparing it with == true or unboxing it
     * needs a null check.
     */
    public Boolean getPromoted() {
        return promoted;
    }

    public void setPromoted(Boolean promoted) {
        this.promoted = promoted;
    }

    /**
     * Independent of getPromoted; each reads its own field.
     */
    public int getPromotedtrue() {
        return promotedtrue;
    }

    public void setPromotedtrue(int promotedtrue) {
        this.promotedtrue = promotedtrue;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getArtisttrue() {
        return artisttrue;
    }

    public void setArtisttrue(int artisttrue) {
        this.artisttrue = artisttrue;
    }

    public String getArtistsummary() {
        return artistsummary;
    }

    public void setArtistsummary(String artistsummary) {
        this.artistsummary = artistsummary;
    }

    public int getShortlisted() {
        return shortlisted;
    }

    public void setShortlisted(int shortlisted) {
        this.shortlisted = shortlisted;
    }

    public int getCaltrue() {
        return caltrue;
    }

    public void setCaltrue(int caltrue) {
        this.caltrue = caltrue;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this event; it starts empty and
     * is non-null unless setTags is given null.
     */
    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Created empty at construction, so when Gson builds the object through the implicit no-arg
     * constructor and the JSON lacks this key, getTags still returns an empty list.
     */
    @Expose
    private List<Tag> tags = new ArrayList<Tag>();

    public List<Tagslink> getTagslink() {
        return tagslink;
    }

    public void setTagslink(List<Tagslink> tagslink) {
        this.tagslink = tagslink;
    }

    /**
     * Like tags, created empty so getTagslink is non-null for an absent key; setTagslink replaces
     * the whole list reference.
     */
    @Expose
    private List<Tagslink> tagslink = new ArrayList<Tagslink>();

    public int getMetainfotrue() {
        return metainfotrue;
    }

    public void setMetainfotrue(int metainfotrue) {
        this.metainfotrue = metainfotrue;
    }

    /**
     * Exposed int; 0 covers both an absent key and a sent 0, like the other int indicators.
     */
    @Expose
    private int metainfotrue;

    public int getDescriptiontrue() {
        return descriptiontrue;
    }

    public void setDescriptiontrue(int descriptiontrue) {
        this.descriptiontrue = descriptiontrue;
    }

    /**
     * Exposed int, independent of the description string; setting one does not change the other.
     */
    @Expose
    private int descriptiontrue;

    public String getDescriptionsummary() {
        return descriptionsummary;
    }

    public void setDescriptionsummary(String descriptionsummary) {
        this.descriptionsummary = descriptionsummary;
    }

    /**
     * Separate from description; neither is derived from the other here.
     */
    @Expose
    private String descriptionsummary;

    public String getAway() {
        return away;
    }

    public void setAway(String away) {
        this.away = away;
    }

    @Expose
    private String away;

    public String getCoverlabel() {
        return coverlabel;
    }

    public void setCoverlabel(String coverlabel) {
        this.coverlabel = coverlabel;
    }

    @Expose
    private String coverlabel;

    public String getCoverimage() {
        return coverimage;
    }

    public void setCoverimage(String coverimage) {
        this.coverimage = coverimage;
    }

    @Expose
    private String coverimage;

    public int getViewscount() {
        return viewscount;
    }

    public void setViewscount(int viewscount) {
        this.viewscount = viewscount;
    }

    /**
     * Primitive int, 0 when the key is absent.
     */
    @Expose
    private int viewscount;

    public String getCovericon() {
        return covericon;
    }

    public void setCovericon(String covericon) {
        this.covericon = covericon;
    }

    @Expose
    private String covericon;

    public String getNicedate() {
        return nicedate;
    }

    public void setNicedate(String nicedate) {
        this.nicedate = nicedate;
    }

    @Expose
    private String nicedate;

    public int getTopevent() {
        return topevent;
    }

    public void setTopevent(int topevent) {
        this.topevent = topevent;
    }

    @Expose
    private int topevent;

    public int getRsvpstatus() {
        return rsvpstatus;
    }

    public void setRsvpstatus(int rsvpstatus) {
        this.rsvpstatus = rsvpstatus;
    }

    /**
     * Primitive int, 0 when the key is absent; the class attaches no meaning to particular values.
     */
    @Expose
    private int rsvpstatus;

    /**
     * saved is mapped from JSON while tempsave is not; setTempSaved writes tempsave and never
     * touches this field.
     */
    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    @Expose
    private int saved;

    public int getSavedcount() {
        return savedcount;
    }

    public void setSavedcount(int savedcount) {
        this.savedcount = savedcount;
    }

    /**
     * Primitive int, independent of saved; changing one leaves the other as it was.
     */
    @Expose
    private int savedcount;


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

    /**
     * Exposed int paired by name with metatext, but each is set on its own and nothing links their
     * values.
     */
    @Expose
    private int metatexttrue;


    @Expose
    private String metatext;

    public int getGroupeventstrue() {
        return groupeventstrue;
    }

    public void setGroupeventstrue(int groupeventstrue) {
        this.groupeventstrue = groupeventstrue;
    }

    @Expose
    private int groupeventstrue;

    /**
     * Reads the same tempsave field as getTempsave; the two names are interchangeable.
     */
    public int getTempSaved() {
        return tempsave;
    }

    /**
     * Despite the parameter name saved, this writes tempsave and leaves the saved field unchanged.
     */
    public void setTempSaved(int saved) {
        this.tempsave = saved;
    }
}
