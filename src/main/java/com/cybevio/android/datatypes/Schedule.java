/*
 * Holds one time slot: start and end times, an euid string and an int rsvpstatus, parsed from JSON
 * by getNewInstance. It implements Serializable. All its fields are primitives or a String, so
 * default Java serialization covers the whole object.
 */
package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Schedule implements Serializable {

    long start_time;
    long end_time;
    String euid;

    public int getRsvpstatus() {
        return rsvpstatus;
    }

    public void setRsvpstatus(int rsvpstatus) {
        this.rsvpstatus = rsvpstatus;
    }

    int rsvpstatus;


    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public String getEuid() {
        return euid;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }


    /**
     * Returns null for null input; otherwise reads each field from the key of the same name, with
     * start_time and end_time read as longs through JsonUtils.getLong. No check is made that
     * end_time comes after start_time.
     */
    public static Schedule getNewInstance(JSONObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        Schedule schedule = new Schedule();
        schedule.setStart_time(JsonUtils.getLong(jsonObject, "start_time"));
        schedule.setEnd_time(JsonUtils.getLong(jsonObject, "end_time"));
        schedule.setEuid(JsonUtils.getString(jsonObject, "euid"));
        schedule.setRsvpstatus(JsonUtils.getInteger(jsonObject, "rsvpstatus"));
        return schedule;
    }
}
