/*
 * Holds one chat item decoded from a JSON object. It keeps the common fields (payment flag,
 * amount, currency, wallet balance, success) and at most one typed payload, which the datatype
 * string selects. getNewInstance reads the plain fields first. It then fills one payload field
 * from the "datainfo" object and leaves the other payload fields null. Callers should check
 * datatype and then use the matching getter.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatType {

    int success;
    String datatype;
    /**
     * Filled only when datatype is non-null and matches none of the named detail types, so this is
     * the fallback payload.
     */
    ChatInfo datainfo;
    EventTopics topicdatainfo;
    ObjectType eventdatainfo;
    WalletInfo walletdataInfo;
    PlaceType placedatainfo;
    ArtistType artistdatainfo;
    /**
     * getNewInstance never fills this list; it is set only through setParticipants.
     */
    ArrayList<UserInfo> participants;
    String amount;
    String currency;
    String walletBalance;
    /**
     * getNewInstance sets this to Integer.MIN_VALUE when the JSON has no "paid" key, so callers
     * can tell a missing flag from any value the server sent.
     */
    int paid;


    public WalletInfo getWalletdataInfo() {
        return walletdataInfo;
    }

    public void setWalletdataInfo(WalletInfo walletdataInfo) {
        this.walletdataInfo = walletdataInfo;
    }

    public PlaceType getPlacedatainfo() {
        return placedatainfo;
    }

    public void setPlacedatainfo(PlaceType placedatainfo) {
        this.placedatainfo = placedatainfo;
    }

    public ArtistType getArtistdatainfo() {
        return artistdatainfo;
    }

    public void setArtistdatainfo(ArtistType artistdatainfo) {
        this.artistdatainfo = artistdatainfo;
    }

    public ObjectType getEventdatainfo() {
        return eventdatainfo;
    }

    public void setEventdatainfo(ObjectType eventdatainfo) {
        this.eventdatainfo = eventdatainfo;
    }

    public EventTopics getTopicdatainfo() {
        return topicdatainfo;
    }

    public void setTopicdatainfo(EventTopics topicdatainfo) {
        this.topicdatainfo = topicdatainfo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    /**
     * Returns null for a null input; otherwise it always returns an instance, even when datatype
     * is missing.
     */
    public static ChatType getNewInstance(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ChatType chatType = new ChatType();
        chatType.setDatatype(JsonUtils.getString(jsonObject,"datatype"));

        // has() is checked first because Integer.MIN_VALUE marks absence; without the check, a
        // missing key would get whatever JsonUtils.getInteger yields for it.
        if(jsonObject.has("paid"))
        {
            chatType.setPaid(JsonUtils.getInteger(jsonObject,"paid"));
        }else{
            chatType.setPaid(Integer.MIN_VALUE);
        }

        chatType.setSuccess(JsonUtils.getInteger(jsonObject,"success"));
        chatType.setAmount(JsonUtils.getString(jsonObject,"amount"));
        chatType.setCurrency(JsonUtils.getString(jsonObject,"currency"));
        chatType.setSuccess(JsonUtils.getInteger(jsonObject,"success"));
        chatType.setWalletBalance(JsonUtils.getString(jsonObject,"walletBalance"));

        // With a null datatype, no payload field is set at all. Matching uses String.equals, so it
        // is case-sensitive. For example, "nviddetails" fills only placedatainfo, and
        // "tpiddetails" and "etagsdetails" both fill topicdatainfo.
        if(chatType.getDatatype()!=null)
        {
           if(chatType.getDatatype().equals("euiddetails"))
           {
               chatType.setEventdatainfo(ObjectType.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
           }else{
               if(chatType.getDatatype().equals("nviddetails"))
               {
                   chatType.setPlacedatainfo(PlaceType.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
               }else{
                   if(chatType.getDatatype().equals("tpiddetails") || chatType.getDatatype().equals("etagsdetails"))
                   {
                       chatType.setTopicdatainfo(EventTopics.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
                   }else{

                       if(chatType.getDatatype().equals("lmiddetails"))
                       {
                           chatType.setArtistdatainfo(ArtistType.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
                       }else{

                           if(chatType.getDatatype().equals("walletdetails"))
                           {
                               chatType.setWalletdataInfo(WalletInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
                           }else{
                               // Any datatype not matched above lands here, so a new payload type
                               // needs its own branch before this else.
                               chatType.setDatainfo(ChatInfo.getNewInstance(JsonUtils.getJsonObject(jsonObject,"datainfo")));
                           }

                       }
                   }
               }
           }
        }

        return chatType;

    }

    public ChatInfo getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(ChatInfo datainfo) {
        this.datainfo = datainfo;
    }

    public ArrayList<UserInfo> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<UserInfo> participants) {
        this.participants = participants;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }
}
