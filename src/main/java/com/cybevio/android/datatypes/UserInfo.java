/*
 * Holds a user profile that arrives as JSON and turns it into typed fields. The static factory
 * getNewInstance reads each key it knows through JsonUtils. It hands nested objects to the
 * ImageType, LocationType, EventTopics and EngagedParticipant factories, then fills a new instance
 * through its own setters. The other methods are plain accessors over package-private fields. None
 * of them checks or converts values, except getLabel, which builds its text from firstname and
 * lastname. Instances share no state, and the only order needed is to fill fields, through
 * getNewInstance or the setters, before reading them.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields have no initializers, so an instance made with new and never filled keeps null
 * strings, lists and nested objects, 0 for counts and 0.0 for rating.
 */
public class UserInfo {
    /**
     * These are kept exactly as JsonUtils.getString returns them, so values such as stars, dob,
     * usersince and lastradius are never parsed into numbers or dates inside this class.
     */
    String username, userid, type,dataurl,label,metatext,city,followerslabel, followinglabel,stars,subtext,profilelink, usersince,gender,about ,funfact,phone,collegeid,email,emailverified,chatid, privatechaturl,dob,love,hate,countrycode,lastradius;
    /**
     * lat and lng are strings read from the top level of the JSON, apart from the devicelocation
     * and lastlocation objects; firstname and lastname are also what getLabel is built from.
     */
    String firstname, lastname,adminlabel,addr,lat,lng,newmetatext,referralcode;
    /**
     * These are read with JsonUtils.getInteger. Flags such as isonline, isadmin, mute, abuse,
     * following and follower are stored as ints with no meaning given here, so callers decide how
     * to test them.
     */
    int  isonline,chatcount,notificationsetting,lovedcount,isadmin,commentcount,referralcount,isOrganiser,followerscount,followingcount,reviewcount,following,abuse,mute,follower,euidcount ;

    /**
     * These four use long and are read with JsonUtils.getLong, while chatcount is an int even
     * though privatechatcount is a long.
     */
    long postscount,lastmessageid,privatelastmessageid,privatechatcount;
    /**
     * Read with JsonUtils.getFloat, whereas stars stays a string.
     */
    float rating;
    /**
     * Filled by ImageType.getNewInstance from the nested image object, so its content depends on
     * that factory.
     */
    ImageType image;
    /**
     * Both come from LocationType.getNewInstance on nested objects with the same key names.
     */
    LocationType devicelocation,lastlocation;
    ArrayList<EventTopics> topics ;           // event topic list
    /**
     * Once getNewInstance returns, this is never null: it is an empty list when no people array is
     * found, which differs from topics.
     */
    ArrayList<EngagedParticipant> people ;
    /**
     * Bank account details, read last in getNewInstance and held as plain strings with no format
     * checks.
     */
    String bankname, branch,ifsc,accountno,accountname,accounttype ;

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(String accounttype) {
        this.accounttype = accounttype;
    }



    public String getAccountno() {
        return accountno;
    }

    public void setAccountno(String accountno) {
        this.accountno = accountno;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }



    public int getEuidcount() {
        return euidcount;
    }

    public void setEuidcount(int euidcount) {
        this.euidcount = euidcount;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getLastradius() {
        return lastradius;
    }

    public void setLastradius(String lastradius) {
        this.lastradius = lastradius;
    }

    public int getNotificationsetting() {
        return notificationsetting;
    }

    public void setNotificationsetting(int notificationsetting) {
        this.notificationsetting = notificationsetting;
    }

    public int getIsOrganiser() {
        return isOrganiser;
    }

    public void setIsOrganiser(int isOrganiser) {
        this.isOrganiser = isOrganiser;
    }

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }


    public String getReferralcode() {
        return referralcode;
    }

    public void setReferralcode(String referralcode) {
        this.referralcode = referralcode;
    }

    public int getReferralcount() {
        return referralcount;
    }

    public void setReferralcount(int referralcount) {
        this.referralcount = referralcount;
    }

    public LocationType getDevicelocation() {
        return devicelocation;
    }

    public void setDevicelocation(LocationType devicelocation) {
        this.devicelocation = devicelocation;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this instance; it
     * stays null if JsonUtils.getJsonArray gave null for topics during parsing.
     */
    public ArrayList<EventTopics> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<EventTopics> topics) {
        this.topics = topics;
    }

    public LocationType getLastlocation() {
        return lastlocation;
    }

    public void setLastlocation(LocationType lastlocation) {
        this.lastlocation = lastlocation;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getNewmetatext() {
        return newmetatext;
    }

    public void setNewmetatext(String newmetatext) {
        this.newmetatext = newmetatext;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getLovedcount() {
        return lovedcount;
    }

    public void setLovedcount(int lovedcount) {
        this.lovedcount = lovedcount;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    public String getAdminlabel() {
        return adminlabel;
    }

    public void setAdminlabel(String adminlabel) {
        this.adminlabel = adminlabel;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getAbuse() {
        return abuse;
    }

    public void setAbuse(int abuse) {
        this.abuse = abuse;
    }

    public int getIsonline() {
        return isonline;
    }

    public void setIsonline(int isonline) {
        this.isonline = isonline;
    }

    public String getLove() {
        return love;
    }

    public int getFollower() {
        return follower;
    }

    public void setFollower(int follower) {
        this.follower = follower;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getHate() {
        return hate;
    }

    public void setHate(String hate) {
        this.hate = hate;
    }

    public long getLastmessageid() {
        return lastmessageid;
    }

    public void setLastmessageid(long lastmessageid) {
        this.lastmessageid = lastmessageid;
    }

    public long getPostscount() {
        return postscount;
    }

    public void setPostscount(long postscount) {
        this.postscount = postscount;
    }

    public long getPrivatelastmessageid() {
        return privatelastmessageid;
    }

    /**
     * Returns the held list reference, so additions or removals by the caller are seen by every
     * other holder of this instance.
     */
    public ArrayList<EngagedParticipant> getPeople() {
        return people;
    }

    public void setPeople(ArrayList<EngagedParticipant> people) {
        this.people = people;
    }

    /**
     * Returns null only for a null argument; otherwise it builds a new instance. The default each
     * field gets for a missing or mistyped key is whatever the JsonUtils helper returns in that
     * case.
     */
    public static UserInfo getNewInstance(JSONObject userinfo){
        if(userinfo == null){
            return null;
        }
        UserInfo data = new UserInfo();
        // Each setter call writes a separate field, so reordering these reads does not change the
        // result.
        data.setUsername(JsonUtils.getString(userinfo,"username"));
        data.setUserid(JsonUtils.getString(userinfo,"userid"));
        data.setType(JsonUtils.getString(userinfo,"type"));
        data.setDataurl(JsonUtils.getString(userinfo,"dataurl"));
        data.setCommentcount(JsonUtils.getInteger(userinfo,"commentcount"));

        // The nested object is passed on exactly as JsonUtils.getJsonObject returns it, so the
        // case of a missing image is handled by ImageType.getNewInstance.
        data.setImage(ImageType.getNewInstance(JsonUtils.getJsonObject(userinfo,"image")));

        data.setDob(JsonUtils.getString(userinfo,"dob"));
        data.setLove(JsonUtils.getString(userinfo,"love"));
        data.setHate(JsonUtils.getString(userinfo,"hate"));
        data.setGender(JsonUtils.getString(userinfo,"gender"));
        data.setAbout(JsonUtils.getString(userinfo,"about"));
        data.setFunfact(JsonUtils.getString(userinfo,"funfact"));
        data.setLabel(JsonUtils.getString(userinfo,"label"));

        data.setMetatext(JsonUtils.getString(userinfo,"metatext"));

        data.setCity(JsonUtils.getString(userinfo,"city"));
        data.setCollegeid(JsonUtils.getString(userinfo,"collegeid"));
        data.setUsersince(JsonUtils.getString(userinfo,"usersince"));
        data.setFollowerslabel(JsonUtils.getString(userinfo,"followerslabel"));
        data.setFollowerscount(JsonUtils.getInteger(userinfo,"followerscount"));
        data.setFollowingcount(JsonUtils.getInteger(userinfo,"followingcount"));

        // Read as long, unlike followerscount and followingcount just above, which are ints.
        data.setPostscount(JsonUtils.getLong(userinfo,"postscount"));

        data.setFollowinglabel(JsonUtils.getString(userinfo,"followinglabel"));
        data.setProfilelink(JsonUtils.getString(userinfo,"profilelink"));
        data.setStars(JsonUtils.getString(userinfo,"stars"));
        data.setReviewcount(JsonUtils.getInteger(userinfo,"reviewcount"));
        data.setSubtext(JsonUtils.getString(userinfo,"subtext"));
        data.setChatid(JsonUtils.getString(userinfo,"chatid"));
        data.setChatcount(JsonUtils.getInteger(userinfo,"chatcount"));
        data.setLastmessageid(JsonUtils.getLong(userinfo,"lastmessageid"));
        data.setFollowing(JsonUtils.getInteger(userinfo,"following"));
        data.setFollower(JsonUtils.getInteger(userinfo,"follower"));
        data.setPhone(JsonUtils.getString(userinfo,"phone"));
        data.setPrivatechaturl(JsonUtils.getString(userinfo,"privatechaturl"));
        data.setPrivatelastmessageid(JsonUtils.getLong(userinfo,"privatelastmessageid"));
        data.setPrivatechatcount(JsonUtils.getLong(userinfo,"privatechatcount"));
        data.setIsonline(JsonUtils.getInteger(userinfo,"isonline"));
        data.setDevicelocation(LocationType.getNewInstance(JsonUtils.getJsonObject(userinfo,"devicelocation")));
        data.setRating(JsonUtils.getFloat(userinfo,"rating"));
        // The key looked up is spelled isOrganizer while the field and setter use isOrganiser, so
        // renaming the field does not change which key is read.
        data.setIsOrganiser(JsonUtils.getInteger(userinfo,"isOrganizer"));
        data.setEuidcount(JsonUtils.getInteger(userinfo,"euidcount"));
        data.setNotificationsetting(JsonUtils.getInteger(userinfo,"notificationsetting"));
        data.setCountrycode(JsonUtils.getString(userinfo,"countrycode"));
        data.setLastradius(JsonUtils.getString(userinfo,"lastradius"));
        data.setMute(JsonUtils.getInteger(userinfo,"mute"));
        data.setAbuse(JsonUtils.getInteger(userinfo,"abuse"));
        data.setFirstname(JsonUtils.getString(userinfo,"firstname"));
        data.setLastname(JsonUtils.getString(userinfo,"lastname"));
        data.setEmail(JsonUtils.getString(userinfo,"email"));
        data.setSubtext(JsonUtils.getString(userinfo,"subtext"));
        data.setIsadmin(JsonUtils.getInteger(userinfo,"isadmin"));
        data.setAdminlabel(JsonUtils.getString(userinfo,"adminlabel"));
        data.setLovedcount(JsonUtils.getInteger(userinfo,"lovedcount"));
        data.setAddr(JsonUtils.getString(userinfo,"addr"));
        data.setLat(JsonUtils.getString(userinfo,"lat"));
        data.setLng(JsonUtils.getString(userinfo,"lng"));
        data.setNewmetatext(JsonUtils.getString(userinfo,"newmetatext"));
        // lastlocation goes through the same LocationType factory as devicelocation; the extra
        // parentheses around the argument have no effect.
        data.setLastlocation(LocationType.getNewInstance((JsonUtils.getJsonObject(userinfo,"lastlocation"))));

        // topics is only assigned when the array is found, so otherwise the field keeps its
        // earlier value, which is null for the fresh instance built here. With three elements the
        // loop calls EventTopics.getNewInstance three times and keeps the results in array order.
        JSONArray topics = JsonUtils.getJsonArray(userinfo,"topics");
        if(topics!=null){
            ArrayList<EventTopics> list = new ArrayList<>();
            for(int i=0;i<topics.length();i++){
                // Each element is fetched by index and whatever EventTopics.getNewInstance returns
                // is added without filtering, so the list length always equals topics.length().
                list.add(EventTopics.getNewInstance(JsonUtils.getJsonObject(topics, i)));
            }
            data.setTopics(list);
        }
        // The list is created before the presence check, so an array that is not found still
        // leaves people as an empty list instead of null.
        ArrayList<EngagedParticipant> list = new ArrayList<>();
        JSONArray array = JsonUtils.getJsonArray(userinfo,"people");
        if(array!=null){
            for(int i=0;i<array.length();i++){
                // Every element returned by EngagedParticipant.getNewInstance is added unfiltered,
                // in array order.
                list.add(EngagedParticipant.getNewInstance(JsonUtils.getJsonObject(array,i)));
            }
        }
        data.setPeople(list);
        // The referral code is a string and the referral count an int, read independently of each
        // other.
        data.setReferralcode(JsonUtils.getString(userinfo,"referralcode"));
        data.setReferralcount(JsonUtils.getInteger(userinfo,"referralcount"));

        // All six bank values are copied as strings under keys that match their field names.
        data.setAccounttype(JsonUtils.getString(userinfo,"accounttype"));
        data.setAccountname(JsonUtils.getString(userinfo,"accountname"));
        data.setAccountno(JsonUtils.getString(userinfo,"accountno"));
        data.setIfsc(JsonUtils.getString(userinfo,"ifsc"));
        data.setBankname(JsonUtils.getString(userinfo,"bankname"));
        data.setBranch(JsonUtils.getString(userinfo,"branch"));





        return data;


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

    public int getChatcount() {
        return chatcount;
    }

    public void setChatcount(int chatcount) {
        this.chatcount = chatcount;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }


    public int getFollowerscount() {
        return followerscount;
    }

    public void setFollowerscount(int followerscount) {
        this.followerscount = followerscount;
    }

    public int getFollowingcount() {
        return followingcount;
    }

    public void setFollowingcount(int followingcount) {
        this.followingcount = followingcount;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getFunfact() {
        return funfact;
    }

    public void setFunfact(String funfact) {
        this.funfact = funfact;
    }

    public String getCollegeid() {
        return collegeid;
    }

    public void setCollegeid(String collegeid) {
        this.collegeid = collegeid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmailverified() {
        return emailverified;
    }

    public void setEmailverified(String emailverified) {
        this.emailverified = emailverified;
    }

    public String getUsersince() {
        return usersince;
    }

    public void setUsersince(String usersince) {
        this.usersince = usersince;
    }

    public int getReviewcount() {
        return reviewcount;
    }

    public void setReviewcount(int reviewcount) {
        this.reviewcount = reviewcount;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ImageType getImage() {
        return image;
    }

    public void setImage(ImageType image) {
        this.image = image;
    }

    /**
     * Builds the text from firstname and lastname, not from the label field that setLabel or
     * parsing stores. A null part becomes an empty string, so firstname Sam with lastname null
     * gives "Sam " (Sam and a trailing space), and both null give a single space.
     */
    public String getLabel() {
        return ( firstname !=null ? firstname : "")+" "+(lastname !=null ? lastname : "" );
    }

    /**
     * The stored value is not returned by getLabel, so it can only be read through direct package
     * access to the field.
     */
    public void setLabel(String label) {
        this.label =  label;
    }

    public String getMetatext() {
        return metatext;
    }

    public void setMetatext(String metatext) {
        this.metatext = metatext;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFollowerslabel() {
        return followerslabel;
    }

    public void setFollowerslabel(String followerslabel) {
        this.followerslabel = followerslabel;
    }

    public String getFollowinglabel() {
        return followinglabel;
    }

    public void setFollowinglabel(String followinglabel) {
        this.followinglabel = followinglabel;
    }

    public String getProfilelink() {
        return profilelink;
    }

    public void setProfilelink(String profilelink) {
        this.profilelink = profilelink;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }
}
