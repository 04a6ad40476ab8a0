/*
 * Holds one booking read from JSON: identifiers, quantity, a check-in value, seats, two timestamps
 * as longs, a link, a price with its currency and the nested UserInfo. getNewInstance returns null
 * for null input. Otherwise it copies each key through JsonUtils into the matching setter. The
 * class keeps no other state and, unlike ArtistType, is not Serializable.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import org.json.JSONObject;

public class BookingType {

    String type;
    String bookingid;
    int quantity;
    UserInfo userinfo;
    /**
     * checkedin is kept as the int read from the "checkedin" key; no conversion to a boolean
     * happens here.
     */
    int checkedin;
    /**
     * checkintime is never read by getNewInstance, so after parsing it stays 0 until
     * setCheckintime is called.
     */
    long checkintime;
    String seats;
    long time;
    long start_time;
    String mtixurl;
    /**
     * amount is an int and currency a separate string; the two must be read together, and no
     * scaling or conversion between them is done here.
     */
    int amount;
    String currency;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBookingid() {
        return bookingid;
    }

    public void setBookingid(String bookingid) {
        this.bookingid = bookingid;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }


    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCheckedin() {
        return checkedin;
    }

    public void setCheckedin(int checkedin) {
        this.checkedin = checkedin;
    }

    public long getCheckintime() {
        return checkintime;
    }

    public void setCheckintime(long checkintime) {
        this.checkintime = checkintime;
    }

    public String getSeats() {
        return seats;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public String getMtixurl() {
        return mtixurl;
    }

    public void setMtixurl(String mtixurl) {
        this.mtixurl = mtixurl;
    }

    public static BookingType getNewInstance(JSONObject input){
        if (input == null){
            return null;
        }
        BookingType output = new BookingType();

        output.setTime(JsonUtils.getLong(input, "time"));
        output.setBookingid(JsonUtils.getString(input, "bookingid"));
        // UserInfo is built from the nested "userinfo" object, and what it yields when that key is
        // absent depends on UserInfo.getNewInstance, so callers should check getUserinfo() before
        // use.
        output.setUserinfo(UserInfo.getNewInstance(JsonUtils.getJsonObject(input, "userinfo")));

        output.setQuantity(JsonUtils.getInteger(input, "quantity"));
        output.setType(JsonUtils.getString(input, "type"));
        output.setCheckedin(JsonUtils.getInteger(input, "checkedin"));
        output.setSeats(JsonUtils.getString(input, "seats"));
        output.setStart_time(JsonUtils.getLong(input, "start_time"));

        output.setMtixurl(JsonUtils.getString(input, "mtixurl"));

        output.setCurrency(JsonUtils.getString(input, "currency"));
        output.setAmount(JsonUtils.getInteger(input, "amount"));

        return output;

    }

}
