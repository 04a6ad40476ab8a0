/*
 * Extends ApiStatus with two ints, saved and savedcount; the class has no parsing code, so both
 * are set only through their setters.
 */
package com.cybevio.android.datatypes;

public class ToggleSaveResult extends ApiStatus {
    int saved;
    int savedcount;

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getSavedcount() {
        return savedcount;
    }

    public void setSavedcount(int savedcount) {
        this.savedcount = savedcount;
    }
}
