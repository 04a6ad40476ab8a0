/*
 * Carries an API status plus a nested data object whose single int field reports whether a
 * location is active.
 */
package com.cybevio.android.datatypes;

public class CheckLocationActiveResult extends ApiStatus {

    CheckLocationActiveResultData data;

    public CheckLocationActiveResultData getData() {
        return data;
    }

    public void setData(CheckLocationActiveResultData data) {
        this.data = data;
    }

    /**
     * There is no parser here; the object is filled only through its setter.
     */
    public static class CheckLocationActiveResultData
    {
        int active;

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }
    }
}
