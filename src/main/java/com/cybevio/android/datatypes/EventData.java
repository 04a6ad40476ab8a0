/*
 * Plain holder for one page of event results: a top-list array with its int flag, a next value for
 * paging, and the event list.
 */
package com.cybevio.android.datatypes;

import java.util.ArrayList;

/**
 * Nothing here parses JSON; every field is set only through setters, so each stays null or zero
 * until a caller fills it.
 */
public class EventData {

    int listtoptrue;
    TopListItem listtop[];
    int next;
    ArrayList<EventType> result;

    public int getListtoptrue() {
        return listtoptrue;
    }

    public void setListtoptrue(int listtoptrue) {
        this.listtoptrue = listtoptrue;
    }

    public TopListItem[] getListtop() {
        return listtop;
    }

    public void setListtop(TopListItem[] listtop) {
        this.listtop = listtop;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public ArrayList<EventType> getResult() {
        return result;
    }

    public void setResult(ArrayList<EventType> result) {
        this.result = result;
    }
}
