package com.cybevio.android.datatypes;

import java.util.ArrayList;

/**
 * An alert kept in CybevioApplication's alert map by id. Events it carries in euiddetails also go
 * to the event map.
 */
public class AlertType {
    String id;
    ArrayList<EventType> euiddetails;

    public String getId() {
        return id;
    }

    public ArrayList<EventType> getEuiddetails() {
        return euiddetails;
    }
}
